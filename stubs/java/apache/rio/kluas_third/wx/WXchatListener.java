// Stand-in for WeChat sign-in / pay / share: the callback of a WeChat login, payment or share.
package apache.rio.kluas_third.wx;

import apache.rio.kluas_third.wx.bean.WXUserInfo;

public abstract class WXchatListener {

    public abstract void onFailed(Exception e);

    /** 登录成功 */
    public void onLoginSuccess(WXUserInfo userInfo) {
    }

    /** 支付或分享成功 */
    public void onSuccess(String data) {
    }
}
