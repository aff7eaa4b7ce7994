// Stand-in for WeChat sign-in, WeChat Pay and WeChat share. Login answers, as WeChat's entry page
// would, with an EventBus WxMsg carrying an auth code (WxMgr.handlerResp turns it into the account
// of stubs/signin.properties). Pay ALWAYS answers cancelled (unpaid) with an EventBus WxPayMsg;
// only test code may set sTestOnlyPaid to make it answer paid. Share goes through the WeChat SDK
// stand-in, which hands it to the WeChat app by intent when installed.
package apache.rio.kluas_third.wx.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import apache.rio.kluas_third.SignInSettings;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WxPayBean;
import apache.rio.kluas_third.wx.event.WxMsg;
import apache.rio.kluas_third.wx.event.WxPayMsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WxRequest {

    /**
     * Test-only switch: the app never sets it. While false (always, outside tests) every payment
     * answers cancelled; true makes the next payments answer paid.
     */
    public static volatile boolean sTestOnlyPaid = false;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 微信登录：结果以 WxMsg 经 EventBus 送达，由 WxMgr.handlerResp 处理
     */
    public static void goLogin(Context context, WXchatListener listener) {
        String code;
        try {
            code = SignInSettings.load().getProperty("wechat.code", "stand_in_wx_code");
        } catch (Exception e) {
            listener.onFailed(e);
            return;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_login";
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new WxMsg(resp)));
    }

    /**
     * 微信支付：结果以 WxPayMsg 经 EventBus 送达
     */
    public static void goPay(Context context, WxPayBean payBean, WXchatListener listener) {
        PayResp resp = new PayResp();
        resp.prepayId = payBean.getPrepayid();
        if (sTestOnlyPaid) {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.errStr = "用户取消支付";
        }
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new WxPayMsg(resp)));
    }

    /**
     * 分享网页到微信
     *
     * @param scene 0 好友会话，1 朋友圈
     */
    public static void goShare(Context context, int scene, String title, String url, String description,
                               Bitmap thumb, WXchatListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            listener.onFailed(new Exception("您还未安装微信客户端"));
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            listener.onFailed(new Exception("分享失败"));
        }
    }
}
