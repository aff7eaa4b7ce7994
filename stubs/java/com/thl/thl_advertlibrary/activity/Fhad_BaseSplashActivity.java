// Replacement for com.thl.thl_advertlibrary (ad library): the splash base. It runs initView();
// while showAgreement() is true it shows the agreement dialog (AgreementDialogGuoYU with the
// layout of initAgreement(), text through initSpannableString): agree -> onAgreement(true) and go
// on, refuse -> onAgreement(false) and close. Then the splash ad (stand-in: there is no ad) ends at
// once and skip() is called.
package com.thl.thl_advertlibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.dialog.AgreementDialogGuoYU;

public abstract class Fhad_BaseSplashActivity extends AppCompatActivity {

    /** 广告容器 */
    protected RelativeLayout rl_content;
    /** 跳过按钮 */
    protected TextView tv_skip;

    private AgreementDialogGuoYU mAgreementDialog;
    private boolean mSkipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdvertConfig.appName == null) {
            AdvertConfig.appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        initView();
        if (showAgreement()) {
            showAgreementDialog();
        } else {
            showSplash();
        }
    }

    /** 设置布局，找到 rl_content、tv_skip */
    public abstract void initView();

    /** 是否已同意协议 */
    public abstract boolean isAgree();

    /** 保存同意（true）或拒绝（false） */
    public abstract void onAgreement(boolean agree);

    /** 协议对话框的布局 */
    public abstract int initAgreement();

    /** 是否显示协议对话框 */
    public abstract boolean showAgreement();

    /** 开屏结束，进入应用 */
    public abstract void skip();

    /** 设置协议文本（可点击的《用户协议》《隐私政策》） */
    public abstract void initSpannableString(TextView textView, String text);

    private void showAgreementDialog() {
        mAgreementDialog = new AgreementDialogGuoYU(this, initAgreement(), new AgreementDialogGuoYU.OnAgreementDialogListener() {
            @Override
            public void initSpannableString(TextView textView, String contentstr) {
                Fhad_BaseSplashActivity.this.initSpannableString(textView, contentstr);
            }

            @Override
            public void onConfirm() {
                mAgreementDialog.dismiss();
                onAgreement(true);
                showSplash();
            }

            @Override
            public void onCancel() {
                mAgreementDialog.dismiss();
                onAgreement(false);
                finish();
            }
        });
        mAgreementDialog.show();
    }

    /**
     * 开屏广告（替身：没有广告），直接结束开屏
     */
    private void showSplash() {
        if (tv_skip != null) {
            tv_skip.setVisibility(View.GONE);
        }
        if (!mSkipped) {
            mSkipped = true;
            skip();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAgreementDialog != null && mAgreementDialog.isShowing()) {
            mAgreementDialog.dismiss();
        }
        super.onDestroy();
    }
}
