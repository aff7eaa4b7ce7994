/*
 * Shows an about screen with a fixed version label, a back control that finishes the activity, and
 * two text links that open the privacy policy and user agreement URLs from AppConfig in
 * Fhad_WebPageActivity.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanritor.video.R;
import com.green.mainlibrary.app.BaseActivity;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.waterframe.config.AppConfig;
import com.tino.tino_statusbar.StatusBarUtils;

public class AboutUsActivity extends BaseActivity {


    /**
     * 返回按钮控件
     */
    private FrameLayout titleBackFrameLayout;

    /**
     * 版本号TextView控件
     */
    private TextView versionTextView;

    /**
     * 隐私协议TextView控件
     */
    private TextView privacyTextView;

    /**
     * 用户协议TextView控件
     */
    private TextView userAgreementTextView;


    /**
     * 启动Activity
     *
     * @param context 上下文
     */
    public static void actionStart(Activity context) {
        // Starts the screen with a plain explicit intent; nothing is passed in and no result is
        // returned.
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    protected void initView() {
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        versionTextView = findViewById(R.id.tv_version);
        privacyTextView = findViewById(R.id.tv_privacy);
        userAgreementTextView = findViewById(R.id.tv_user_agreement);

        titleBackFrameLayout.setOnClickListener(view -> finish());

        // The version shown is a literal string, not read from the package, so it has to be edited
        // by hand whenever the app version changes.
        versionTextView.setText("V6.53");

        privacyTextView.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(AboutUsActivity.this, AppConfig.url_private, "隐私政策");
        });

        userAgreementTextView.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(AboutUsActivity.this, AppConfig.url_agreement, "用户协议");
        });
    }

    @Override
    protected void initData() {
        // Status bar setup is done in initData; initEvent stays empty because every listener is
        // attached in initView.
        StatusBarUtils.setFullView(this).setTextBlack(false);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
