// Stand-in for WeChat open SDK: makes the IWXAPI. No WeChat service is reached; a share or a
// mini program is handed to the WeChat app (com.tencent.mm) by intent when it is installed.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String SHARE_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String SHARE_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static class WXApi implements IWXAPI {
        private final Context mContext;

        WXApi(Context context) {
            mContext = context;
        }

        /**
         * Returns true whatever the app id is, whereas the WeChat open SDK's registerApp registers
         * the id with the installed WeChat and returns false when that fails.
         */
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Shares become an ACTION_SEND intent to WeChat's own share screens, and other requests
         * are turned down. The WeChat open SDK instead passes every request to WeChat in its own
         * format, sign-in and payment included, and delivers the answer through the app's entry
         * activity.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent;
            if (req instanceof SendMessageToWX.Req) {
                intent = shareIntent((SendMessageToWX.Req) req);
            } else if (req instanceof WXLaunchMiniProgram.Req) {
                // 小程序在微信里打开：这里只把微信拉起来
                intent = mContext.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
            } else {
                // 登录、支付由 apache.rio.kluas_third 的替身直接应答
                return false;
            }
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        private Intent shareIntent(SendMessageToWX.Req req) {
            WXMediaMessage message = req.message;
            if (message == null) {
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName(WECHAT_PACKAGE,
                    req.scene == SendMessageToWX.Req.WXSceneTimeline ? SHARE_TIMELINE_UI : SHARE_FRIEND_UI);
            WXMediaMessage.IMediaObject media = message.mediaObject;
            if (media instanceof WXImageObject || media instanceof WXFileObject) {
                String path = media instanceof WXImageObject
                        ? ((WXImageObject) media).imagePath : ((WXFileObject) media).filePath;
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
                Uri uri;
                try {
                    uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(path));
                } catch (IllegalArgumentException e) {
                    return null;
                }
                intent.setType(media instanceof WXImageObject ? "image/*" : "*/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                StringBuilder text = new StringBuilder();
                appendLine(text, message.title);
                appendLine(text, message.description);
                if (media instanceof WXWebpageObject) {
                    appendLine(text, ((WXWebpageObject) media).webpageUrl);
                }
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
                intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            }
            return intent;
        }

        private static void appendLine(StringBuilder text, String line) {
            if (!TextUtils.isEmpty(line)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        }
    }
}
