/*
 * Settings screen with about, privacy policy and user agreement pages, account cancellation,
 * logout (or login when signed out), and a consent-withdrawal flow that ends by wiping the app's
 * data. initData shows or hides the logout and cancel-account rows from the stored login flag. It
 * is called again after a successful logout or cancellation so those rows disappear at once.
 * Withdrawing consent goes through two confirmation dialogs, recall then show.
 * initiateClearUserData then shows progress for one second and asks mhandler to clear all
 * application data one second after that.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.lanritor.video.R;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.dialog.CommonDialog;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.newwatermarker.camera.app.MyApplication;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.dialog.DialogManager;
import com.thl.waterframe.config.AppConfig;
import com.tino.tino_statusbar.StatusBarUtils;

public class SettingActivity extends BaseActivity {

    /**
     * Created on the activity's thread, so its callback runs there. Only message 101 does
     * anything: ActivityManager.clearApplicationUserData erases the app's stored data and the
     * system stops the app. Returning true marks every message as handled.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                ActivityManager mAm = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                mAm.clearApplicationUserData();
            }
            return true;
        }
    });

    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    private TextView aboutUsTextView, cancelUserUsTextView;
    private FrameLayout mTitleBackFrameLayout;

    private TextView privacyTextView, userAgreementTextView, unregisterTextView, logoutTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);

        aboutUsTextView = findViewById(R.id.ll_about_us);
        cancelUserUsTextView = findViewById(R.id.ll_cancel_user_data);
        privacyTextView = findViewById(R.id.tv_privacy);
        userAgreementTextView = findViewById(R.id.tv_user_agreement);
        unregisterTextView = findViewById(R.id.tv_unregister);
        logoutTextView = findViewById(R.id.tv_logout);

        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
    }

    @Override
    protected void initData() {
        // The login flag is the only input, so calling this again after the flag changes is enough
        // to update both rows.
        if (!MyUtils.isLogin()) {
            logoutTextView.setVisibility(View.GONE);
            unregisterTextView.setVisibility(View.GONE);
        } else {
            unregisterTextView.setVisibility(View.VISIBLE);
            logoutTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(v -> finish());

        aboutUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(AboutUsActivity.class);
            }
        });

        cancelUserUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recall();//撤回隐私政策同意书
            }
        });

        // Both pages open in the shared web page activity, with the URL taken from AppConfig and
        // the title passed alongside.
        privacyTextView.setOnClickListener(v -> Fhad_WebPageActivity.openActivity(this, AppConfig.url_private, "隐私政策"));
        userAgreementTextView.setOnClickListener(v -> Fhad_WebPageActivity.openActivity(this, AppConfig.url_agreement, "用户协议"));

        unregisterTextView.setOnClickListener(v -> {

            // Nothing happens unless the user confirms; cancelling just closes the dialog.
            new CommonDialog(mContext, "注销提醒", "确定要注销账号吗？一旦注销数据将无法恢复。", new CommonDialog.CommonListener() {
                @Override
                public void onCancelClick() {
                }

                @Override
                public void onEnsureClick() {
                    // On success this follows the same steps as logout and also rewrites the two
                    // saved free-save counters.
                    MethodsRequest.cancelAccount(new BaseObserver<BaseEntity<UserVo>>() {
                        @Override
                        public void onNext(BaseEntity<UserVo> userLoginBean) {
                            if (MyUtils.isResponseSuccess(userLoginBean)) {
                                //保存用户信息
                                MainApplication.userInfo = userLoginBean.getData();
                                // The user object returned by the server is stored locally before
                                // the login flag is cleared.
                                MyUtils.saveUserToLocal();
                                MyUtils.setLoginFlag(false);
                                // Re-running initData hides the logout and cancel-account rows now
                                // that the flag is false.
                                initData();
                                // Both keys are written with the same value, the free-save count
                                // from the returned user.
                                SPUtils.put(MainApplication.getInstance(), "video_server_times", MainApplication.userInfo.getVideoFreeSaveTimes());
                                SPUtils.put(MainApplication.getInstance(), "video_server_times_use", MainApplication.userInfo.getVideoFreeSaveTimes());
                                Toast.makeText(SettingActivity.this, "已注销账户", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SettingActivity.this, "注销失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).show();
        });

        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When signed out the same row starts the login screen instead of calling the
                // server.
                if (!MyUtils.isLogin()) {
                    LoginActivity.actionStart(SettingActivity.this, false, true);
                } else {

                    // Only a successful response changes the local state; otherwise the user stays
                    // signed in and sees a failure toast.
                    MethodsRequest.quitLogin(new BaseObserver<BaseEntity<UserVo>>() {
                        @Override
                        public void onNext(BaseEntity<UserVo> userLoginBean) {
                            if (MyUtils.isResponseSuccess(userLoginBean)) {
                                //保存用户信息
                                MainApplication.userInfo = userLoginBean.getData();
                                MyUtils.saveUserToLocal();
                                MyUtils.setLoginFlag(false);
                                initData();
                                Toast.makeText(SettingActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SettingActivity.this, "退出失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

            }
        });
    }

    /**
     * 撤回同意
     */
    private void recall() {
        // First of two confirmations; confirming moves on to show(), cancelling stops the flow
        // with nothing changed.
        DialogManager.showXm(this, "撤回同意", "若您撤回对内容中心隐私政策的同意，我们将会停止收集您的个人信息，并按照适用法律法规的期限内删除该应用所收集的个人信息，若您撤回同意，则视为您不同意我们继续向您提供基于收集数据的基础服务，是否撤回同意？", new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                show();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void show() {
        // Second confirmation; only confirming here starts the data wipe.
        DialogManager.showXmTrue(this, "无法继续使用应用", "由于您不同意我们继续向您提供基于收集数据的基础服务，您将无法使用内容中心，是否确认撤回对内容中心隐私政策的同意？", new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                initiateClearUserData();
            }

            @Override
            public void cancel() {

            }
        });
    }


    private void initiateClearUserData() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("清除中，请稍后。。。");
        dialog.show();

        // Timing: the progress dialog shows for one second, then the toast appears and message 101
        // is queued for one more second, so data is cleared about two seconds after confirmation.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                ToastUtils.showShort("已清除用户数据");
                mhandler.sendEmptyMessageDelayed(101, 1000);
            }
        }, 1000);
    }
}
