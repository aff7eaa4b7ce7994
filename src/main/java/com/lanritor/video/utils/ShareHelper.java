/*
 * Opens QQ, WeChat or Douyin by package name and shares files and images with them, either through
 * an explicit ACTION_SEND intent or through the WeChat and QQ SDKs. The static methods need only a
 * Context, while WXShareSound uses the Activity given to the constructor. The launch, intent and
 * WeChat paths check that the target app is installed, and otherwise show a toast or report
 * failure to a listener. WeChat and QQ results from the convenience methods go to the shared
 * static listeners weixinChatListener and tencentListener, so every caller gets the same toast or
 * log handling.
 */
package com.lanritor.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.wx.WXchatListener;

import com.blankj.utilcode.util.LogUtils;
import com.lanritor.video.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

public class ShareHelper {

    public static final int IMG_TYPE = 1;
    public static final int SOUND_TYPE = 2;
    public static final int SEND_QQ_TYPE = 1;
    public static final int SEND_WX_TYPE = 2;
    public static final int SEND_DOUYIN_TYPE = 3;
    /**
     * COMMON_SHARE holds 3, the same value as SEND_DOUYIN_TYPE, so code comparing against these
     * constants cannot tell the two apart.
     */
    public static final int COMMON_SHARE = 3;
    /**
     * Log tag used by both static listeners below.
     */
    private static final String TAG = "ShareUtils";
    private int type;
    private String mediaPath;
    /**
     * The Activity from the constructor; WXShareSound is the only member that reads it, as the
     * context for creating the WeChat API.
     */
    protected Activity context;
    private int rawId;

    public ShareHelper(Activity context) {
        this.context = context;
    }

    /**
     *  打开QQ app
     */
    public static void startQQPage(Context context) {
        // Opens the app's launcher screen, or shows an install prompt as a toast when the package
        // is missing; WeChat and Douyin below use the same path.
        startSharePage(context,"com.tencent.mobileqq","QQ");
    }

    /**
     *  打开微信 app
     */
    public static void startWeChatPage(Context context) {
        startSharePage(context,"com.tencent.mm","微信");
    }

    /**
     *  打开抖音 app
     */
    public static void startDouyinPage(Context context) {
        startSharePage(context,"com.ss.android.ugc.aweme","抖音");
    }

    /**
     *  分享文件 QQ
     */
    public static void shareQQ(Context context,String path) {
        // Sends the file straight to QQ's JumpActivity with no chooser; the path must be reachable
        // through this app's FileProvider.
        shareMsg(context,"com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity","QQ",path);
    }

    /**
     *  分享文件 WeChat
     */
    public static void shareWeChat(Context context, String path) {
        // Same as shareQQ, but the file goes to WeChat's ShareImgUI activity.
        shareMsg(context,"com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI","微信",path);
    }

    /**
     * 分享图片给微信好友
     *
     * @param context       用于调用微信分享的上下文
     * @param picPath       图片路径
     */
    public static void shareWeChatWithPicPath(Context context,String picPath){
        // WXSceneSession sends to a chat. WXSharePic appends a timestamp to the "wx_img" prefix,
        // and a missing WeChat is reported to weixinChatListener.
        WXSharePic(context, "wx_img", SendMessageToWX.Req.WXSceneSession, picPath, weixinChatListener);
    }

    /**
     * 分享图片到微信朋友圈
     *
     * @param context       The {@link android.app.Activity} to start the share
     * @param picPath       图片路径
     */
    public static void sharePYQWithPicPath(Context context,String picPath){
        // Identical to shareWeChatWithPicPath except for the WXSceneTimeline scene.
        WXSharePic(context, "wx_img", SendMessageToWX.Req.WXSceneTimeline, picPath, weixinChatListener);
    }

    /**
     * 分享文件到微信朋友圈
     *
     * @param context      The {@link android.app.Activity} to start the share
     * @param filePathUri        文件路径
     */
    public static void sharePYQWithFilePath(Context context, Uri filePathUri) {
        // Only the URI's path component reaches WeChat, since WXShareFile passes fileUri.getPath()
        // as the file path.
        WXShareFile(context, "wx_img", SendMessageToWX.Req.WXSceneTimeline, filePathUri, weixinChatListener);
    }

    /**
     * 分享图片到QQ
     *
     * @param activity      The {@link Activity} to start the share
     * @param picPath       图片路径
     */
    public static void shareQQWithPicPath(Activity activity, String picPath) {
        // TencentHelper.toTencentShare reads these bundle keys, and the static tencentListener
        // logs the outcome; this method makes no install check of its own.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 5);//分享类型 IMAGE_TYPE = 5 纯图类型
        bundle.putString("imageLocalUrl", picPath);//图片地址
        bundle.putString("appName", activity.getString(R.string.app_name));
        bundle.putInt("cflag", 2);//cflag分享控制标志
        TencentHelper.toTencentShare(activity, tencentListener, bundle);
    }
    /**
     * 获取需要分享的mimetype
     */
    public static String getMimeType(String filePathStr) {
        // Falls back to text/plain for a null path, when the retriever throws, as it does for a
        // file it can't read or parse, or when the file names no MIME type.
        String mimeType = "text/plain";
        if (filePathStr == null) {
            return mimeType;
        }
        // The retriever is created for each call and released in finally, so its native resources
        // are freed even when setDataSource throws.
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(filePathStr);
            String fileMimeType = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (fileMimeType != null) {
                mimeType = fileMimeType;
            }
        } catch (RuntimeException e) {
        } finally {
            try {
                // release declares IOException; it is swallowed so that a failed release cannot
                // replace the result.
                m.release();
            } catch (IOException e) {
            }
        }
        return mimeType;
    }
    /**
     *  启动app
     */
    private static void startSharePage(Context context,String packageName,String appName) {
        if (!TencentHelper.isAppInstalled(context, packageName)) {
            com.blankj.utilcode.util.ToastUtils.showShort("请先安装" + appName);
        } else {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            // A fresh MAIN/LAUNCHER intent is built that takes only the component of the package's
            // launch intent. FLAG_ACTIVITY_NEW_TASK is needed because the Context may not be an
            // Activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(launchIntent.getComponent());
            context.startActivity(intent);
        }
    }

    /**
     * Builds an explicit ACTION_SEND aimed at one activity of packageName, so no chooser appears;
     * a missing app yields a toast instead.
     */
    private static void shareMsg(Context context, String packageName, String clsName, String appName,String filePath) {
        if (!TencentHelper.isAppInstalled(context, packageName)) {
            com.blankj.utilcode.util.ToastUtils.showShort("没有安装" + appName);
        } else {
            File mfilePathUri = new File(filePath);
            // The authority is this app's package name plus ".fileprovider" and must match a
            // provider declared for the app. getUriForFile throws IllegalArgumentException for a
            // file outside that provider's configured paths.
            Uri mfileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_STREAM, mfileUri);
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the receiving app read access to the content URI; without it the target
            // cannot open the stream.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getMimeType runs the metadata retriever and is called again for the log line, so the
            // file is probed twice.
            intent.setType(getMimeType(filePath));
            LogUtils.d("jqm  MimeType:" + getMimeType(filePath));
            intent.setClassName(packageName, clsName);
            context.startActivity(intent);
        }
    }

    public void setMediaInfo(int mediaType, String mediaPath) {
        this.type = mediaType;
        this.mediaPath = mediaPath;
    }

    /**
     * 构建唯一的标识
     *
     * @param type 标识前缀
     */
    private String buildTransaction(final String type) {
        // For example, "img" gives "img" followed by the current millisecond count and null gives
        // the count alone, so two calls in the same millisecond return the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }



    /**
     * 分享语音到微信朋友
     *
     * @param transaction   请求的一个标志，方便微信用来回调
     * @param scene         微信分享的场景信息
     * @param wisesoundPath 文件路径
     * @param listener      分享结果回调
     */
    public void WXShareSound(String transaction, int scene, String wisesoundPath, WXchatListener listener) {
        // The API is created with signature checking on and registered under the same app id
        // before any request is built.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (api != null && api.isWXAppInstalled()) {
            WXFileObject wxFileObject = null;
            // An empty path leaves mediaObject null, and the request is still sent.
            if (!TextUtils.isEmpty(wisesoundPath)) {
                wxFileObject = new WXFileObject();
                wxFileObject.filePath = wisesoundPath;

            }

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxFileObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is the given prefix followed by the current milliseconds; for
            // example "wx_img" becomes "wx_img" plus the digits.
            req.transaction = transaction + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            // listener is called only when WeChat is not installed; the outcome of sendReq is not
            // passed to it here.
            api.sendReq(req);

        } else {
            listener.onFailed(new Exception("操作失败，请安装微信客户端！"));
        }
    }

    /**
     * Shared by all the static WeChat helpers above: success shows the returned data as a toast,
     * and failure shows the exception message.
     */
    public static WXchatListener weixinChatListener = new WXchatListener() {
        @Override
        public void onSuccess(String data) {
            super.onSuccess(data);
            LogUtils.d(TAG, "wxshare,onSuccess :" + data);
            com.blankj.utilcode.util.ToastUtils.showShort(data);
        }

        @Override
        public void onFailed(Exception e) {
            LogUtils.d(TAG, "wxshare,onFailed :" + e.getMessage());
            com.blankj.utilcode.util.ToastUtils.showShort(e.getMessage());
        }
    };

    /**
     * 分享文件到微信朋友
     *
     * @param context     用于调用微信分享的上下文
     * @param transaction 请求的一个标志，方便微信用来回调
     * @param scene       微信分享的场景信息
     * @param fileUri    文件路径
     * @param listener    分享结果回调
     */
    public static void WXShareFile(Context context, String transaction, int scene, Uri fileUri, WXchatListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (api != null && api.isWXAppInstalled()) {
            WXFileObject wxFileObject = null;
            // For a content URI, getPath() returns its path segment, not a filesystem path; an
            // empty one leaves mediaObject null.
            if (!TextUtils.isEmpty(fileUri.getPath())) {
                wxFileObject = new WXFileObject();
                wxFileObject.setFilePath(fileUri.getPath());
            }

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxFileObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);

        } else {
            listener.onFailed(new Exception("操作失败，请安装微信客户端！"));
        }
    }

    /**
     * 分享图片到微信朋友
     *
     * @param context     用于调用微信分享的上下文
     * @param transaction 请求的一个标志，方便微信用来回调
     * @param scene       微信分享的场景信息
     * @param filePath    文件路径
     * @param listener    分享结果回调
     */
    public static void WXSharePic(Context context, String transaction, int scene, String filePath, WXchatListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (api != null && api.isWXAppInstalled()) {
            WXImageObject wxImageObject = null;
            // A null or empty filePath leaves mediaObject null, and the request is still sent.
            if (!TextUtils.isEmpty(filePath)) {
                wxImageObject = new WXImageObject();
                wxImageObject.setImagePath(filePath);
            }

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxImageObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);

        } else {
            listener.onFailed(new Exception("操作失败，请安装微信客户端！"));
        }
    }

    /**
     * QQ results are only logged, at error level for both outcomes, with no toast.
     */
    public static TencentListener tencentListener = new TencentListener() {
        @Override
        public void onSuccess(String object) {
            super.onSuccess(object);
            LogUtils.e(TAG, "onSuccess :qq share result:" + object);
        }

        @Override
        public void onFailed(Exception e) {
            LogUtils.e(TAG, "qq error:" + e.getMessage());
        }
    };

    /**
     * Each callback receives an AlertDialog; there is one per share target plus onCancle.
     */
    public interface ShareCallback {
        /**
         * 分享到QQ好友
         */
        void onQQ(AlertDialog dialog);

        /**
         * 分享到QQ空间
         */
        void onQQZone(AlertDialog dialog);

        /**
         * 分享到微信好友
         */
        void onWX(AlertDialog dialog);

        /**
         * 分享到微信朋友圈
         */
        void onPYQ(AlertDialog dialog);

        void onCancle(AlertDialog dialog);
    }


}
