// Stand-in for QQ sign-in / share: the callback of a QQ login or share.
package apache.rio.kluas_third.qq;

import apache.rio.kluas_third.qq.bean.QQUserInfo;

public abstract class TencentListener {

    public abstract void onFailed(Exception e);

    /** 登录成功 */
    public void onLoginSuccess(QQUserInfo userInfo, String openid) {
    }

    /** 分享成功 */
    public void onSuccess(String data) {
    }
}
