// Stand-in for WeChat sign-in / pay: turns WeChat's answer into the listener's callback. A sign-in
// code is exchanged for the WeChat account in stubs/signin.properties (wechat.openid,
// wechat.nickname, wechat.headimgurl) instead of asking WeChat's servers.
package apache.rio.kluas_third.wx.net;

import android.text.TextUtils;

import apache.rio.kluas_third.SignInSettings;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WXUserInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Properties;

public class WxMgr {

    public static void handlerResp(BaseResp resp, WXchatListener listener) {
        if (resp == null || listener == null) {
            return;
        }
        if (resp instanceof PayResp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess("支付成功");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onFailed(new Exception("支付已取消"));
            } else {
                listener.onFailed(new Exception("支付失败"));
            }
        } else if (resp instanceof SendAuth.Resp) {
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                listener.onFailed(new Exception(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "登录已取消" : "登录被拒绝"));
                return;
            }
            WXUserInfo userInfo;
            try {
                userInfo = userInfoOfCode(((SendAuth.Resp) resp).code);
            } catch (Exception e) {
                listener.onFailed(e);
                return;
            }
            listener.onLoginSuccess(userInfo);
        } else {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess("分享成功");
            } else {
                listener.onFailed(new Exception("分享失败"));
            }
        }
    }

    /** 用授权码换取用户信息 */
    private static WXUserInfo userInfoOfCode(String code) throws Exception {
        Properties account = SignInSettings.load();
        String openid = account.getProperty("wechat.openid");
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(openid)) {
            throw new Exception("获取微信用户信息失败");
        }
        WXUserInfo userInfo = new WXUserInfo();
        userInfo.setOpenid(openid);
        userInfo.setNickname(account.getProperty("wechat.nickname", ""));
        userInfo.setHeadimgurl(account.getProperty("wechat.headimgurl", ""));
        return userInfo;
    }
}
