/*
 * Launch screen that restores the saved user, reports the app start to the server, and answers its
 * advert splash base class's agreement and skip callbacks before moving on to MainActivity.
 * Agreement state lives in preferences under is_agree. User data is kept in the static
 * MainApplication.userInfo, and both getUserInfoFromLocal and appStartRequest write it. initView
 * runs the local restore before the start report, so the report only fills userInfo when no stored
 * user was loaded. Analytics are paused and resumed with the activity, and a runtime-permission
 * helper reports granted and denied permissions through overridable hooks.
 */
package com.lanritor.video;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import apache.rio.kluas_base.utils.NetworkUtil;
import apache.rio.kluas_base.utils.SPUtils;

import com.lanritor.video.activity.MainActivity;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.google.gson.GsonBuilder;
import com.thl.thl_advertlibrary.ComplexClickText;
import com.thl.thl_advertlibrary.activity.Fhad_BaseSplashActivity;
import com.thl.waterframe.config.AppConfig;
import com.tino.tino_statusbar.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 软件启动页
 */
public class SplashActivity extends Fhad_BaseSplashActivity {

    private Activity mContext;

    private boolean mIsAppFirstUse;
    /**
     * Agreement flag cached at creation. showAgreement reads this copy while isAgree() re-reads
     * preferences, so a change made through onAgreement is seen by isAgree() but not by this
     * field.
     */
    private boolean isAgree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are read before super.onCreate, so they already hold stored values if the
        // base class consults them while it is being created.
        mIsAppFirstUse = (boolean) SPUtils.get(this, "is_first", true);
        isAgree = (boolean) SPUtils.get(this, "is_agree", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_splash);
        mContext = this;
        StatusBarUtils.setFullView(this).setTextBlack(true);//隐藏状态栏

        // rl_content and tv_skip are not declared in this class; they are assigned here for the
        // inherited splash logic.
        rl_content = findViewById(R.id.rl_content);//广告占位
        tv_skip = findViewById(R.id.tv_skip);//跳过按钮

        // Order matters: the local restore sets userInfo synchronously, so when a user was stored,
        // the null check in appStartRequest's callback finds it set.
        getUserInfoFromLocal();
        appStartRequest();
    }

    @Override
    public boolean isAgree() {
        return (boolean) SPUtils.get(this, "is_agree", false);
    }

    @Override
    public void onAgreement(boolean agree) {
        SPUtils.put(this, "is_agree", agree);
    }

    @Override
    public int initAgreement() {
        return R.layout.fhad_dialog_agreement_2;
    }

    @Override
    public boolean showAgreement() {
        if (!isAgree) {//如果没同意协议
            // is_first is cleared whenever the agreement is to be shown, so it reads false after
            // the first launch without agreement.
            SPUtils.put(this, "is_first", false);
            return true;
        }
        return false;
    }

    @Override
    public void skip() {
        startBoot();
    }

    /**
     * 延迟跳转到主界面
     */
    private void startBoot() {
        // After a one-second delay MainActivity starts and the splash finishes, so back navigation
        // does not return to it.
        new Handler().postDelayed(() -> {
            MainActivity.actionStart(this); //启动主界面
            finish();
        }, 1000);
    }

    @Override
    public void initSpannableString(TextView textView, String text) {
        // Each bracketed marker is six characters long, which is why each span ends at its index
        // plus 6. The text must contain both markers, since a missing one gives index -1 and an
        // invalid span range.
        SpannableString spannableString = new SpannableString(text);
        //协议点击事件
        spannableString.setSpan(new ComplexClickText(this, AppConfig.url_agreement, "用户协议", Color.parseColor("#FE4953")),
                text.indexOf("《用户协议》"), text.indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私点击事件
        spannableString.setSpan(new ComplexClickText(this, AppConfig.url_private, "隐私政策", Color.parseColor("#FE4953")),
                text.indexOf("《隐私政策》"), text.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击
    }

    /**
     * 从本地获取用户信息
     */
    private void getUserInfoFromLocal() {
        // Stored login data is encrypted. An empty value means no saved user, and the method then
        // does nothing, not even a server refresh.
        String loginInfo = (String) SPUtils.get(this, "login_info", "");
        if (!TextUtils.isEmpty(loginInfo)) {
            String json = MyUtils.decryptString(loginInfo);
            MainApplication.userInfo = new GsonBuilder().disableHtmlEscaping().create()
                    .fromJson(json, UserVo.class);
            // With a network, the stored user is replaced by the server copy, saved again and
            // posted on EventBus for subscribers. An unsuccessful or empty response leaves the
            // local copy in place.
            if (NetworkUtil.isNetworkAvailable(this)) {
                MethodsRequest.getUserInfo(new BaseObserver<BaseEntity<UserVo>>() {
                    @Override
                    public void onNext(BaseEntity<UserVo> response) {
                        if (MyUtils.isResponseSuccess(response)) {
                            MainApplication.userInfo = response.getData();
                            if (MainApplication.userInfo != null) {
                                //保存用户信息
                                MyUtils.saveUserToLocal();
                                EventBus.getDefault().post(MainApplication.userInfo);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 统计应用启动
     */
    private void appStartRequest() {
        // Without a network the start is not reported at all.
        if(!NetworkUtil.isNetworkAvailable(this))
            return;
        MethodsRequest.appStart(new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> response) {
                if (MyUtils.isResponseSuccess(response))
                {
                    // Only fills userInfo when nothing was restored locally; the response then
                    // becomes the saved, encrypted login_info.
                    if (MainApplication.userInfo == null)
                    {
                        MainApplication.userInfo = response.getData();
                        // Both free-save counters are set to the same getVideoFreeSaveTimes value,
                        // so the usable count begins equal to the total.
                        if (MainApplication.userInfo != null)
                        {
                            //保存用户信息
                            SPUtils.put(MainApplication.getInstance(), "login_info",
                                    MyUtils.encryptString(MainApplication.userInfo.toString()));
                            //保存视频保存次数到本地
                            SPUtils.put(MainApplication.getInstance(), "video_server_times",
                                    MainApplication.userInfo.getVideoFreeSaveTimes());
                            //保存视频可下载使用次数到本地
                            SPUtils.put(MainApplication.getInstance(), "video_server_times_use",
                                    MainApplication.userInfo.getVideoFreeSaveTimes());
                        }
                    }
                }
            }

            // Errors are ignored, and startup continues without the report.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * ---------------生命周期（友盟统计）---------------------------
     */

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       // 友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟统计
    }

    /**
     * ---------------运行时权限适配---------------------------
     */

    private static final int REQUEST_CODE_PERMISSION = 1001;

    /**
     * Returning null makes requestRuntimePermission call onGranted at once without asking for
     * anything.
     */
    protected String[] initPermissionList() {
        return null;
    }

    protected void onGranted() {
    }

    protected void onDenied(List<String> denied) {
    }

    protected void requestRuntimePermission() {
        String[] permissions = initPermissionList();
        if (permissions == null || permissions.length == 0) {
            onGranted();
        } else {
            // Only permissions not yet granted are requested; if all are already held, onGranted
            // runs without a system prompt.
            List<String> permissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_PERMISSION);
            } else {
                onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestPermissionResult(requestCode, permissions, grantResults);
    }

    protected void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // An empty result array calls neither hook. Results are matched to permissions by
                // index, so for [A, B] with [granted, denied], onDenied receives [B].
                if (grantResults.length > 0) {
                    List<String> deniedPermissionList = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissionList.add(permission);
                        }
                    }

                    if (deniedPermissionList.isEmpty()) {
                        onGranted();
                    } else {
                        onDenied(deniedPermissionList);
                    }
                }
                break;
        }
    }
}
