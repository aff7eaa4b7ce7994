// Stand-in for QQ sign-in and share: login answers with the QQ account in stubs/signin.properties
// (qq.openid, qq.nickname, qq.figureurl_qq_2); share hands the content to the QQ app by intent
// when it is installed, else reports that it is not.
package apache.rio.kluas_third.qq;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import apache.rio.kluas_third.SignInSettings;
import apache.rio.kluas_third.qq.bean.QQUserInfo;

import java.io.File;
import java.util.Properties;

public class TencentHelper {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_SHARE_UI = "com.tencent.mobileqq.activity.JumpActivity";
    /** 纯图分享 */
    private static final int REQ_TYPE_IMAGE = 5;

    /**
     * QQ登录：稍后在主线程回调 onLoginSuccess(用户信息, openid)
     */
    public static void toTencentlogin(Context context, TencentListener listener) {
        // Login here needs no QQ app and asks nothing of the user, whereas the QQ SDK opens QQ or
        // a web page for the user to authorise.
        new Handler(Looper.getMainLooper()).post(() -> {
            Properties account;
            try {
                account = SignInSettings.load();
            } catch (Exception e) {
                listener.onFailed(e);
                return;
            }
            String openid = account.getProperty("qq.openid");
            if (TextUtils.isEmpty(openid)) {
                listener.onFailed(new Exception("QQ登录失败"));
                return;
            }
            QQUserInfo userInfo = new QQUserInfo();
            userInfo.setNickname(account.getProperty("qq.nickname", ""));
            userInfo.setFigureurl_qq_2(account.getProperty("qq.figureurl_qq_2", ""));
            listener.onLoginSuccess(userInfo, openid);
        });
    }

    /**
     * QQ分享：params 为 QQ 分享参数（req_type、title、summary、targetUrl、imageLocalUrl …）
     */
    public static void toTencentShare(Context context, TencentListener listener, Bundle params) {
        if (!isAppInstalled(context, QQ_PACKAGE)) {
            listener.onFailed(new Exception("您还未安装QQ客户端"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(QQ_PACKAGE, QQ_SHARE_UI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params.getInt("req_type") == REQ_TYPE_IMAGE) {
            String path = params.getString("imageLocalUrl");
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            } catch (RuntimeException e) {
                listener.onFailed(new Exception("分享失败"));
                return;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{"title", "summary", "targetUrl"}) {
                String line = params.getString(key);
                if (!TextUtils.isEmpty(line)) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line);
                }
            }
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        // Starting the QQ activity is the end of a share here: onSuccess is never called, whereas
        // the QQ SDK reports a finished share back through its listener.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onFailed(new Exception("分享失败"));
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
