/*
 * Drives the personal account screen. It binds the profile, VIP and menu views, then repaints them
 * from the shared user record in MainApplication. A repaint happens whenever the fragment resumes,
 * becomes visible or receives a UserVo event on EventBus, and after a logout or account
 * cancellation. Each repaint also starts a background fetch of share settings, which the WeChat
 * and QQ share paths rely on. The update entry asks the server for the latest package and compares
 * its version number with the installed one. It then either opens an app market or downloads the
 * package, checks it by MD5 and installs it.
 */
package com.lanritor.video.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.net.WxRequest;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.utils.ApplicationUtil;

import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.lanritor.video.activity.AboutUsActivity;
import com.lanritor.video.activity.ConsumerActivity;
import com.lanritor.video.activity.LoginActivity;
import com.lanritor.video.activity.SettingActivity;
import com.lanritor.video.activity.SuggestionActivity;
import com.lanritor.video.activity.VIPCenterActivity;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.ConfigPackageUpdateVo;
import com.lanritor.video.bean.response.ConfigShareVo;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.dialog.ShareDialog;
import com.lanritor.video.dialog.UpdateDialog;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.lanritor.video.view.CustomProgressDialog;
import com.green.mainlibrary.app.BaseFragment;
import com.green.mainlibrary.utils.BitmapUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalFragment extends BaseFragment {
    /**
     * Share settings from the last successful getShare response. While this is null, the WeChat
     * and QQ share actions start a fetch instead of sharing.
     */
    private ConfigShareVo configShareVo;
    /**
     * Share thumbnail for WeChat, assigned by the worker thread started in initShare. It stays
     * null until that thread has turned the icon URL into a bitmap.
     */
    private Bitmap wechatShareImage;

    private ImageView accountAvatarImageView;
    private TextView accountNameTextView;
    private ImageView vipFlagImageView;
    private TextView vipInfoTextView;

    private RelativeLayout payToVipRelativeLayout;
    private TextView shareToFriendLinearLayout;
    private TextView upgradeLinearLayout;
    private TextView contactUsLinearLayout;
    private LinearLayout aboutUsLinearLayout;
    private TextView feedbackLinearLayout;
    private TextView settingTextView;
    /**
     * Shown only while logged in; initData hides it in both logged-out branches.
     */
    private LinearLayout unregisterLinearLayout;

    /**
     * Its text doubles as the action label: logout when logged in, login otherwise. Its click
     * handler branches on the same login test.
     */
    private TextView logoutTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initView(View view) {
        accountAvatarImageView = view.findViewById(R.id.iv_avatar);
        accountNameTextView = view.findViewById(R.id.tv_name);
        vipFlagImageView = view.findViewById(R.id.iv_vip_flag);
        vipInfoTextView = view.findViewById(R.id.tv_vip_info);

        payToVipRelativeLayout = view.findViewById(R.id.rl_pay_to_vip);
        shareToFriendLinearLayout = view.findViewById(R.id.ll_share);
        upgradeLinearLayout = view.findViewById(R.id.ll_upgrade);
        contactUsLinearLayout = view.findViewById(R.id.ll_contact);
        aboutUsLinearLayout = view.findViewById(R.id.ll_about);
        feedbackLinearLayout = view.findViewById(R.id.ll_feedback);
        settingTextView = view.findViewById(R.id.tv_setting);
        unregisterLinearLayout = view.findViewById(R.id.ll_unregister);

        logoutTextView = view.findViewById(R.id.tv_logout);

        // Registered here so onUpdateUserEvent can repaint the page; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // initData is also reached from setUserVisibleHint, which can run before initView has
        // found the views. These null checks turn such a call into a no-op.
        if (accountAvatarImageView == null
                || accountNameTextView == null
                || payToVipRelativeLayout == null) {
            return;
        }

        // Skips the refresh while the avatar is not attached to a window, so the views are only
        // changed once the layout is on screen.
        if (accountAvatarImageView.isAttachedToWindow()) {
            if (MyUtils.isLogin()) {
                // Without a non-empty avatar URL, the image view keeps whatever it showed before.
                if (MainApplication.userInfo.getAvatar() != null && MainApplication.userInfo.getAvatar().length() > 0) {
                    Glide.with(mContext)
                            .load(MainApplication.userInfo.getAvatar())
                            .circleCrop()
                            .into(accountAvatarImageView);
                }

                // The display name falls back in order: nickname, then mobile, then the numeric
                // id. For example, a null nickname with a non-empty mobile shows the mobile.
                if (MainApplication.userInfo.getNickname() != null && MainApplication.userInfo.getNickname().length() > 0) {
                    accountNameTextView.setText(MainApplication.userInfo.getNickname());
                } else if (MainApplication.userInfo.getMobile() != null && MainApplication.userInfo.getMobile().length() > 0) {
                    accountNameTextView.setText(MainApplication.userInfo.getMobile());
                } else {
                    accountNameTextView.setText(MainApplication.userInfo.getId() + "");
                }
                // Only vip equal to 1 counts as VIP here, while the logged-out branch below
                // accepts any vip above 0.
                if (MainApplication.userInfo.getVip() == 1) {
                    String vipExpiresDate = MainApplication.userInfo.getVipExpireDate();
                    // An expiry string starting with 9999 gets the permanent-member label. Any
                    // other value follows the expiry prefix, so a null date prints as the text
                    // null.
                    if (vipExpiresDate != null && vipExpiresDate.startsWith("9999")) {
                        vipExpiresDate = "永久会员";
                    } else {
                        vipExpiresDate = "会员到期日：" + vipExpiresDate;
                    }
                    vipInfoTextView.setText(vipExpiresDate);
                    vipFlagImageView.setVisibility(View.VISIBLE);
                    vipInfoTextView.setVisibility(View.VISIBLE);
                } else {
                    accountNameTextView.setTextColor(Color.WHITE);
                    vipFlagImageView.setVisibility(View.INVISIBLE);
                    vipInfoTextView.setVisibility(View.VISIBLE);
                    vipInfoTextView.setText("您还不是VIP会员");
                }

                unregisterLinearLayout.setVisibility(View.VISIBLE);

                logoutTextView.setText("退出登录");
            } else {
                // Logged out but with a cached VIP user record: the cached name and expiry stay
                // visible with the default avatar, and the bottom label invites login.
                if (MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0) {
                    accountAvatarImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_touxiang));

                    if (MainApplication.userInfo.getNickname() != null && MainApplication.userInfo.getNickname().length() > 0) {
                        accountNameTextView.setText(MainApplication.userInfo.getNickname());
                    } else if (MainApplication.userInfo.getMobile() != null
                            && MainApplication.userInfo.getMobile().length() > 0) {
                        accountNameTextView.setText(MainApplication.userInfo.getMobile());
                    } else {
                        accountNameTextView.setText(MainApplication.userInfo.getId() + "");
                    }
                    String vipExpiresDate = MainApplication.userInfo.getVipExpireDate();
                    if (vipExpiresDate != null && vipExpiresDate.startsWith("9999")) {
                        vipExpiresDate = "永久会员";
                    } else {
                        vipExpiresDate = "会员到期日：" + vipExpiresDate;
                    }
                    vipInfoTextView.setText(vipExpiresDate);
                    vipFlagImageView.setVisibility(View.VISIBLE);
                    vipInfoTextView.setVisibility(View.VISIBLE);

                    logoutTextView.setText("点击登录");
                } else {
                    // No usable cached record: a placeholder name, no VIP flag, and the info line
                    // removed from the layout with GONE.
                    accountAvatarImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_touxiang));
                    accountNameTextView.setText("未登录用户");
                    accountNameTextView.setTextColor(Color.WHITE);
                    vipFlagImageView.setVisibility(View.INVISIBLE);

                    vipInfoTextView.setVisibility(View.GONE);

                    logoutTextView.setText("点击登录");
                }

                unregisterLinearLayout.setVisibility(View.GONE);
            }

            // Every refresh quietly re-fetches share settings; passing false suppresses the
            // progress and failure toasts.
            initShare(false);
        }
    }

    @Override
    protected void initEvent() {
        // Tapping the avatar or the name opens login only when not logged in. isBindLogin is true
        // when a cached user record has vip above 0, the same test initData uses to keep showing
        // cached VIP details.
        accountAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyUtils.isLogin()) {
                    boolean isBindLogin = MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0;
                    LoginActivity.actionStart(getActivity(), isBindLogin, false);
                }
            }
        });

        accountNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyUtils.isLogin()) {
                    boolean isBindLogin = MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0;
                    LoginActivity.actionStart(getActivity(), isBindLogin, false);
                }

            }
        });

        // Each share option maps to one helper: the WeChat friend option passes 0 and the PYQ
        // option passes 1 to doSharedToWX, while QQ friend goes to doSharedToQQ.
        shareToFriendLinearLayout.setOnClickListener(v -> {
            new ShareDialog(mContext, new ShareDialog.SharedListener() {
                @Override
                public void sharedToWXFriend() {
                    doSharedToWX(0);
                }

                @Override
                public void sharedToQQFriend() {
                    doSharedToQQ();
                }

                @Override
                public void sharedToPYQ() {
                    doSharedToWX(1);
                }

                @Override
                public void sharedToSina() {
                }
            }).show();
        });


        payToVipRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VIPCenterActivity.class);
                startActivity(intent);
            }
        });

        // Exceptions thrown while starting the update request are printed and swallowed, so a tap
        // here does not crash the page.
        upgradeLinearLayout.setOnClickListener(v -> {
            try {
                checkUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        contactUsLinearLayout.setOnClickListener(v -> readyGo(ConsumerActivity.class));

        aboutUsLinearLayout.setOnClickListener(v -> readyGo(AboutUsActivity.class));

        feedbackLinearLayout.setOnClickListener(v -> readyGo(SuggestionActivity.class));

        settingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(SettingActivity.class);
            }
        });

        unregisterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation needs confirmation first. The dialog is not cancelable, so only its
                // two buttons close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("是否确认注销？（注销账户后所有数据都将删除）");
                builder.setPositiveButton("是", (dialog, which) -> {
                    // The stored login info is removed before the request is sent, so it is gone
                    // even if the server call then fails.
                    SPUtils.remove(getContext(), "login_info");
                    MethodsRequest.cancelAccount(new BaseObserver<BaseEntity<UserVo>>() {
                        @Override
                        public void onNext(BaseEntity<UserVo> value) {
                            if (MyUtils.isResponseSuccess(value)) {
                                // On success, the returned user replaces the shared record and is
                                // saved locally. The login flag is then cleared and the page
                                // repaints before the counters below are written.
                                MainApplication.userInfo = value.getData();
                                MyUtils.saveUserToLocal();
                                MyUtils.setLoginFlag(false);
                                initData();

                                // Both the total and the used counter are set to the same value,
                                // the free save count from the returned user.
                                SPUtils.put(MainApplication.getInstance(), "video_server_times", MainApplication.userInfo.getVideoFreeSaveTimes());
                                SPUtils.put(MainApplication.getInstance(), "video_server_times_use", MainApplication.userInfo.getVideoFreeSaveTimes());
                                Toast.makeText(getContext(), "已注销账户", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "注销失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                });
                builder.setNegativeButton("否", null);
                builder.setCancelable(false);
                builder.show();

            }
        });

        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out, the same view acts as a login button and opens login with the
                // flags false and true.
                if (!MyUtils.isLogin()) {
                    LoginActivity.actionStart(getActivity(), false, true);
                    return;
                }
                MethodsRequest.quitLogin(new BaseObserver<BaseEntity<UserVo>>() {
                    @Override
                    public void onNext(BaseEntity<UserVo> value) {
                        // Only a successful response clears the login state. On failure the user
                        // stays logged in and just sees a toast.
                        if (MyUtils.isResponseSuccess(value)) {
                            MainApplication.userInfo = value.getData();
                            MyUtils.saveUserToLocal();
                            MyUtils.setLoginFlag(false);
                            initData();
                            Toast.makeText(getContext(), "已退出登录", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "退出失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints on each resume, so changes made elsewhere to the shared user record show on
        // return.
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also repaints on visibility changes, including calls made before the view exists, which
        // the null checks in initData absorb.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted UserVo triggers a full repaint on the main thread. The payload itself is ignored
     * and the shared record is read instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserEvent(UserVo userVo) {
        initData();
    }

    /**
     * Every path that does not reach updateApp shows the same no-update toast. That covers a
     * failed response, null data, isOut equal to 1, a channel list without the fixed channel name,
     * a version not newer than the installed one, and a network error.
     */
    private void checkUpdate() {
        MethodsRequest.getPackageUpdateStatus(new BaseObserver<BaseEntity<ConfigPackageUpdateVo>>() {
            @Override
            public void onNext(BaseEntity<ConfigPackageUpdateVo> baseDataResponse) {
                if (MyUtils.isResponseSuccess(baseDataResponse)) {
                    ConfigPackageUpdateVo updateVo = baseDataResponse.getData();
                    if (updateVo != null) {
                        if (updateVo.getIsOut() == 1) {
                            Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The channel name is fixed in code, so the server's channel list must
                        // contain this exact entry for an update to be offered.
                        String curChannelName = "vivo";
                        if (!updateVo.getChannels().contains(curChannelName)) {
                            Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The comparison is strictly greater: server version 12 against installed
                        // 11 offers the update, while 11 against 11 does not.
                        if (updateVo.getVersionSn() > PackageUtil.getVersionCode()) {
                            updateApp(updateVo);
                        } else {
                            Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateApp(ConfigPackageUpdateVo configPackageUpdateVo) {
        // Without a download URL, no dialog is shown and nothing is reported to the user.
        if (configPackageUpdateVo == null || configPackageUpdateVo.getAppUrl() == null) {
            return;
        }
        // Ignoring does nothing; choosing to update branches on the update mode.
        UpdateDialog dialog = new UpdateDialog(getContext(), configPackageUpdateVo, new UpdateDialog.OnUpdateChooseListener() {
            @Override
            public void onIgnore() {
            }

            @Override
            public void onUpdate() {
                // update mode 3: update through the app market
                if (configPackageUpdateVo.getUpdateMode() == 3) {
                    ApplicationUtil.downloadFromMarket(getContext(), configPackageUpdateVo.getMarketNames());
                } else {
                    // Any mode other than 3 downloads the package directly.
                    requestDownload(configPackageUpdateVo);
                }
            }
        });
        dialog.show();
    }

    private void requestDownload(ConfigPackageUpdateVo configPackageUpdateVo) {
        if (configPackageUpdateVo == null) {
            return;
        }
        // Downloads go to the external cache directory when one is available, else to the internal
        // cache.
        String localFileRootPath = "";
        if (mContext.getExternalCacheDir() == null) {
            localFileRootPath = mContext.getCacheDir().getPath();
        } else {
            localFileRootPath = mContext.getExternalCacheDir().getPath();
        }
        // The file name is the URL's last path segment, leading slash included. For example, an
        // appUrl ending in /dl/app.apk with root /cache yields /cache/app.apk.
        String localFilePath = localFileRootPath + configPackageUpdateVo.getAppUrl().substring(configPackageUpdateVo.getAppUrl().lastIndexOf("/"));
        File file = new File(localFilePath);
        // A previously downloaded file is reused only if its MD5 matches the server value. In that
        // case it installs at once, with no progress dialog.
        if (file.exists() && file.isFile()) {
            if (ApplicationUtil.checkFileMd5(file, configPackageUpdateVo.getMd5())) {
                ApplicationUtil.installApk(mContext, localFilePath);
                return;
            }
        }
        // Anything still at that path, such as a copy whose MD5 did not match, is deleted so the
        // fresh download does not collide with it.
        if (file.exists()) {
            file.delete();
        }

        // The dialog is dismissed in both onSuccess and onFailed, and each progress callback
        // replaces its text.
        CustomProgressDialog progressDialog = new CustomProgressDialog(getContext());
        progressDialog.setContent("下载中，请稍后。。。");
        progressDialog.show();
        // Only the root directory is passed in. onSuccess hands back the actual file path, which
        // is checked again by MD5 before installing.
        AppHttpReq.doDownload(configPackageUpdateVo.getAppUrl(), localFileRootPath, new UpdateListener() {
            @Override
            public void onGoMain() {

            }

            @Override
            public void inProgress(int progress) {
                // For example, a progress value of 42 shows 42% on the second line.
                progressDialog.setContent("下载安装包中\n进度：" + progress + "%");
            }

            @Override
            public void onSuccess(String filePath) {
                progressDialog.dismiss();
                // The package installs only when the downloaded file's MD5 matches. Otherwise a
                // verification-failed toast is shown and the file is left in place.
                if (ApplicationUtil.checkFileMd5(filePath, configPackageUpdateVo.getMd5())) {
                    ApplicationUtil.installApk(mContext, filePath);
                } else {
                    Toast.makeText(getContext(), "下载失败，安装包校验未通过", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(String message) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "下载失败" + message, Toast.LENGTH_SHORT).show();
            }

        });

    }


    /**
     * 是否正在获取分享数据
     */
    private boolean isShareInfoFetching;

    /**
     * 获取分享数据并初始化分享
     */
    private void initShare(boolean isWait) {
        // The flag allows one outstanding getShare request at a time. Further calls while it is
        // set return at once, including the silent call from every initData.
        if (isShareInfoFetching) {
            return;
        }
        // Set before the request goes out, so a repaint that fires while it is in flight does not
        // start a second one.
        isShareInfoFetching = true;
        if (isWait) {
            Toast.makeText(getContext(), "获取分享数据中...", Toast.LENGTH_SHORT).show();
        }
        MethodsRequest.getShare(new BaseObserver<BaseEntity<ConfigShareVo>>() {
            @Override
            public void onNext(BaseEntity<ConfigShareVo> value) {
                if (MyUtils.isResponseSuccess(value)) {
                    // Successful data replaces the previous settings. It is stored under
                    // share_info as its toString text, and the share entry becomes visible.
                    configShareVo = value.getData();

                    SPUtils.put(mContext, "share_info", configShareVo.toString());
                    shareToFriendLinearLayout.setVisibility(View.VISIBLE);

                    // The icon is turned into a bitmap on a plain thread, off the main thread, and
                    // that thread writes the field directly.
                    new Thread(() -> wechatShareImage = BitmapUtils.url2Bitmap(configShareVo.getIcon())).start();
                    // The flag is cleared without waiting for the icon thread, so a share can run
                    // before the bitmap is ready.
                    isShareInfoFetching = false;
                } else {
                    // Only a fetch started by a share tap reports failure; background refreshes
                    // stay silent.
                    if (isWait) {
                        Toast.makeText(getContext(), "分享数据获取失败！\n",
                                Toast.LENGTH_SHORT).show();
                    }
                    isShareInfoFetching = false;
                }

            }

            @Override
            public void onError(Throwable e) {
                if (isWait) {
                    Toast.makeText(getContext(), "分享数据获取失败！\n" + e.getLocalizedMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                // The error path also clears the flag, so the next refresh or share tap can retry.
                isShareInfoFetching = false;
            }
        });
    }

    /**
     * 分享到微信
     */
    final void doSharedToWX(int shareType) {
        // With no share settings yet, the tap only starts a fetch with a toast and returns. The
        // user has to tap again once the data has arrived.
        if (configShareVo == null) {
            initShare(true);
            return;
        }

        // shareType 0 comes from the friend option and 1 from the PYQ option. wechatShareImage may
        // still be null here if the icon thread has not finished.
        WxRequest.goShare(mContext, shareType, configShareVo.getTitle(), configShareVo.getUrl(),
                configShareVo.getDescription(), wechatShareImage, new WXchatListener() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);

                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Failures show the exception message; a success does nothing beyond the
                        // listener's base handling.
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 分享给QQ朋友
     */
    final void doSharedToQQ() {
        // Same gate as the WeChat path: a missing configuration triggers a fetch with a toast
        // instead of a share.
        if (configShareVo == null) {
            initShare(true);
            return;
        }
        // The share request is described entirely by this Bundle. The icon is passed as its URL
        // rather than as the downloaded bitmap, and the app name comes from string resources.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", configShareVo.getTitle());
        params.putString("summary", configShareVo.getDescription());
        params.putString("targetUrl", configShareVo.getUrl());
        params.putString("imageUrl", configShareVo.getIcon());
        params.putString("appName", getString(R.string.app_name));
        params.putInt("cflag", 2);
        TencentHelper.toTencentShare(mContext, new TencentListener() {
            @Override
            public void onSuccess(String data) {
                // Success is only logged; nothing on screen changes.
                Log.d("===========", "onSuccess:" + data);
            }

            @Override
            public void onFailed(Exception e) {
                Toast.makeText(PersonalFragment.this.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    /**
     * 分享到朋友圈（会分享到新浪微博）
     *
     */
    private void doSharedToPYQ() {
        // Returns silently when no share settings exist, unlike the WeChat and QQ helpers, which
        // start a fetch.
        if (configShareVo == null) {
            return;
        }
        Intent share_intent = new Intent(Intent.ACTION_SEND);

        share_intent.setType("text/plain");//设置分享内容的类型

        // The text is the app name followed by title, description and URL, each on its own line
        // and skipped when null. For example, a null description gives the name, title and URL on
        // three lines.
        String tips = getString(R.string.app_name);
        if (configShareVo.getTitle() != null) {
            tips += "\n" + configShareVo.getTitle();
        }
        if (configShareVo.getDescription() != null) {
            tips += "\n" + configShareVo.getDescription();
        }
        if (configShareVo.getUrl() != null) {
            tips += "\n" + configShareVo.getUrl();
        }
        share_intent.putExtra(Intent.EXTRA_TEXT, tips);

        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.addCategory("android.intent.category.DEFAULT");
        // Restricting the intent to a single package means it resolves only if that app is
        // installed, which the check below tests before starting it.
        share_intent.setPackage("com.sina.weibo");
        if (share_intent.resolveActivity(getContext().getPackageManager()) != null) {//防止没装微博时崩溃
            startActivity(share_intent);
        } else {
            Toast.makeText(getContext(), "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }

}
