/*
 * Presents a login screen offering WeChat and QQ sign-in. Login only starts once the consent flag
 * is set, either by tapping the check image or by opening both the privacy policy and user
 * agreement pages. A successful third-party login sends the account details to the backend through
 * MethodsRequest, either as a bind to the current user or as a fresh login. On server success,
 * saveLoginState stores, persists and broadcasts the user. The activity then either hands a result
 * to its caller or opens MainActivity, and finishes. WeChat responses arrive as EventBus WxMsg
 * events, so registration in initView must happen before a login tap, and it is undone in
 * onDestroy.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.qq.bean.QQUserInfo;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WXUserInfo;
import apache.rio.kluas_third.wx.event.WxMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;

import com.lanritor.video.R;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.request.LoginRequestBean;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.waterframe.config.AppConfig;
import com.tino.tino_statusbar.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
  /**
   * Boolean extra in the result Intent: true after a successful login, false when the user backs
   * out or skips.
   */
  public static final String KLoginResult = "login_result";
  /**
   * Used both as the request code in actionStart and as the result code passed to every setResult
   * here, so the caller sees 80 in both positions.
   */
  public static final int KLoginResultRequestCode = 80;
  private static final String TAG = "LoginActivity";
  /**
   * Intent extra keys, read back in initData only when present.
   */
  private static final String KIsBindLogin = "is_bind_login";
  private static final String KIsShouldReturn = "is_should_return";

  private TextView titleBackTextView;

  private LinearLayout weixinLoginLinearLayout, qqLoginLinearLayout;

  //  用户协议
  private ImageView agreeCheckImageView;
  private TextView privacyTextView, userAgreementTextView;
  /**
   * Consent flag checked by both login buttons; no handler in this class ever sets it back to
   * false.
   */
  private boolean mIsChecked;
  /**
   * Each of these two flags is set when its page is opened, and whichever page is opened second
   * also sets mIsChecked, so the order of opening doesn't matter.
   */
  private boolean mIsPrivacyOpen;
  private boolean mIsUserAgreementOpen;

  /**
   * 是否绑定登录
   */
  private boolean mIsBindLogin;

  /**
   * When true, every exit path sets a result for the caller instead of going to MainActivity.
   */
  private boolean mIsShouldReturn;

  /**
   * Only when shouldReturn is true is the return flag set and the activity started for a result
   * with request code 80. Otherwise the caller gets no result.
   */
  public static void actionStart(Activity activity, boolean isBindLogin, boolean shouldReturn) {
    Intent intent = new Intent(activity, LoginActivity.class);
    intent.putExtra(KIsBindLogin, isBindLogin);
    if (shouldReturn) {
      intent.putExtra(KIsShouldReturn, shouldReturn);
      activity.startActivityForResult(intent, KLoginResultRequestCode);
    } else {
      activity.startActivity(intent);
    }
  }

  /**
   * Starts with no extras, so initData leaves both flags false: logins are never binds, and
   * leaving goes to MainActivity.
   */
  public static void actionStart(Activity activity) {
    Intent intent = new Intent(activity, LoginActivity.class);
    activity.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_login;
  }

  @Override
  protected void initView() {
    titleBackTextView = findViewById(R.id.iv_title_back);
    weixinLoginLinearLayout = findViewById(R.id.ll_login_weixin);
    qqLoginLinearLayout = findViewById(R.id.ll_login_qq);
    //  用户协议
    agreeCheckImageView = findViewById(R.id.iv_check);
    privacyTextView = findViewById(R.id.tv_privacy);
    userAgreementTextView = findViewById(R.id.tv_user_agreement);
    // setFlags replaces all paint flags with underline alone, which is why anti-aliasing has to be
    // switched back on right after.
    privacyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    privacyTextView.getPaint().setAntiAlias(true);//抗锯齿
    userAgreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    userAgreementTextView.getPaint().setAntiAlias(true);//抗锯齿

    // Must be registered before any login tap, because the WeChat reply only reaches
    // onReceiveWxEvent through EventBus.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void initData() {
    StatusBarUtils.setFullView(mContext).setTextBlack(false);
    Intent intent = getIntent();
    // The hasExtra checks keep both flags at false when the caller passed no extras.
    if (intent != null) {
      if (intent.hasExtra(KIsBindLogin)) {
        mIsBindLogin = intent.getBooleanExtra(KIsBindLogin, false);
      }
      if (intent.hasExtra(KIsShouldReturn)) {
        mIsShouldReturn = intent.getBooleanExtra(KIsShouldReturn, false);
      }
    }
  }

  @Override
  protected void initEvent() {
    titleBackTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The title back control goes through Skip, which, unlike the system back key, opens
        // MainActivity when no result is expected.
        Skip();
      }
    });

    weixinLoginLinearLayout.setOnClickListener(view -> {
      // Without consent, either button shows a toast and starts no login.
      if (!mIsChecked) {
        Toast.makeText(this, "请先阅读并同意用户协议与隐私政策！", Toast.LENGTH_SHORT).show();
        return;
      }
      WxRequest.goLogin(mContext, wXchatListener);
    });

    qqLoginLinearLayout.setOnClickListener(view -> {
      if (!mIsChecked) {
        Toast.makeText(this, "请先阅读并同意用户协议与隐私政策！", Toast.LENGTH_SHORT).show();
        return;
      }
      TencentHelper.toTencentlogin(mContext, tencentListener);

    });

    agreeCheckImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A second tap is ignored, so the check image only ever switches to the checked icon.
        if (mIsChecked) {
          return;
        }
        mIsChecked = true;
        agreeCheckImageView.setImageResource(R.mipmap.icon_xuantu);
      }
    });
    privacyTextView.setOnClickListener(view -> {
      // The page opens whatever the consent state is; only the flags record that it was seen.
      Fhad_WebPageActivity.openActivity(LoginActivity.this, AppConfig.url_private, "隐私政策");
      mIsPrivacyOpen = true;
      if (mIsUserAgreementOpen) {
        mIsChecked = true;
        agreeCheckImageView.setImageResource(R.mipmap.icon_xuantu);

      }
    });
    userAgreementTextView.setOnClickListener(view -> {
      Fhad_WebPageActivity.openActivity(LoginActivity.this, AppConfig.url_agreement, "用户协议");
      mIsUserAgreementOpen = true;
      if (mIsPrivacyOpen) {
        mIsChecked = true;
        agreeCheckImageView.setImageResource(R.mipmap.icon_xuantu);

      }
    });
  }

  @Override
  public void onBackPressed() {
    // With no result expected, back just finishes, without opening MainActivity.
    if (mIsShouldReturn) {
      Intent intent = new Intent();
      intent.putExtra(KLoginResult, false);
      setResult(KLoginResultRequestCode, intent);
    }
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the register call in initView so this destroyed activity stops receiving WeChat
    // events.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveWxEvent(WxMsg msg) {
    // Hands the WeChat reply to WxMgr with the same listener given to goLogin, so it ends in
    // wXchatListener's onLoginSuccess or onFailed.
    WxMgr.handlerResp(msg.getResp(), wXchatListener);
  }

  /**
   * QQ登录监听
   */
  private TencentListener tencentListener = new TencentListener() {
    @Override
    public void onFailed(Exception e) {
      Toast.makeText(LoginActivity.this, "QQ登录异常,请换其他方式登录", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess(QQUserInfo userInfo, String openid) {
      super.onLoginSuccess(userInfo, openid);

      LoginRequestBean loginRequestBean = new LoginRequestBean();
      // A bind needs all three: the bind extra, a stored user, and a nonzero id. For example, bind
      // requested with a stored id of 0 falls back to a plain login.
      boolean isBand = mIsBindLogin && MainApplication.userInfo != null && MainApplication.userInfo.getId() != 0;
      // User type 3 tags QQ, both in the request and on the stored user; the WeChat path uses 2.
      loginRequestBean.setUserType(3);
      loginRequestBean.setOpenid(openid);
      loginRequestBean.setNickname(userInfo.getNickname());
      loginRequestBean.setAvatar(userInfo.getFigureurl_qq_2());
      if (isBand) {
        // The bind request carries the existing user id, so the server links the QQ account to
        // that user.
        loginRequestBean.setUserId(MainApplication.userInfo.getId());
        MethodsRequest.bandLogin(loginRequestBean, new BaseObserver<BaseEntity<Object>>() {
          @Override
          public void onNext(BaseEntity<Object> bandLoginEntity) {
            if (MyUtils.isResponseSuccess(bandLoginEntity)) {
              // The bind reply carries no user data, so the existing global user takes the QQ
              // nickname, avatar and type and is saved again.
              MainApplication.userInfo.setNickname(userInfo.getNickname());
              MainApplication.userInfo.setAvatar(userInfo.getFigureurl_qq_2());
              MainApplication.userInfo.setUserType(3);
              Toast.makeText(LoginActivity.this, "QQ登录成功", Toast.LENGTH_SHORT).show();
              saveLoginState(MainApplication.userInfo, null);
              // A caller expecting a result gets true; otherwise MainActivity opens. Either way
              // this activity finishes.
              if (mIsShouldReturn) {
                Intent intent = new Intent();
                intent.putExtra(KLoginResult, true);
                setResult(KLoginResultRequestCode, intent);

              } else {
                MainActivity.actionStart(LoginActivity.this);
              }
              finish();
            } else if (MyUtils.isResponseInvalid(bandLoginEntity)) {
              Toast.makeText(LoginActivity.this, "Token 过期", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(LoginActivity.this, "QQ登录异常,请换其他方式登录", Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            Toast.makeText(LoginActivity.this, "QQ服务器异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
            new Exception(TAG + ": qq onError ").printStackTrace();

          }
        });

      } else {
        MethodsRequest.login(loginRequestBean, new BaseObserver<BaseEntity<UserVo>>() {
          @Override
          public void onNext(BaseEntity<UserVo> userVoBaseEntity) {
            if (MyUtils.isResponseSuccess(userVoBaseEntity)) {
              UserVo userVo = userVoBaseEntity.getData();
              // A success with null data shows nothing and leaves the activity open.
              if (userVo != null) {
                userVo.setNickname(userInfo.getNickname());
                userVo.setAvatar(userInfo.getFigureurl_qq_2());
                userVo.setUserType(3);
                Toast.makeText(LoginActivity.this, "QQ登录成功", Toast.LENGTH_SHORT).show();
                saveLoginState(userVo, null);
                if (mIsShouldReturn) {
                  Intent intent = new Intent();
                  intent.putExtra(KLoginResult, true);
                  setResult(KLoginResultRequestCode, intent);

                } else {
                  MainActivity.actionStart(LoginActivity.this);
                }
                finish();
              }
            } else if (MyUtils.isResponseInvalid(userVoBaseEntity)) {
              Toast.makeText(LoginActivity.this, "Token 过期", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(LoginActivity.this, "QQ登录异常,请换其他方式登录", Toast.LENGTH_SHORT).show();
            }

          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            Toast.makeText(LoginActivity.this, "QQ服务器异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
            new Exception(TAG + ": qq onError ").printStackTrace();
          }
        });
      }
    }
  };
  /**
   * 微信登录监听
   */
  private WXchatListener wXchatListener = new WXchatListener() {
    @Override
    public void onFailed(Exception e) {
      Toast.makeText(LoginActivity.this, "微信登录异常，请换其他方式登录:" + e.getMessage(), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onLoginSuccess(WXUserInfo user) {
      super.onLoginSuccess(user);

      LoginRequestBean loginRequestBean = new LoginRequestBean();
      // Same bind rule as the QQ path, with user type 2 for WeChat.
      boolean isBand = mIsBindLogin && MainApplication.userInfo != null && MainApplication.userInfo.getId() != 0;
      loginRequestBean.setUserType(2);
      loginRequestBean.setOpenid(user.getOpenid());
      loginRequestBean.setNickname(user.getNickname());
      loginRequestBean.setAvatar(user.getHeadimgurl());
      if (isBand) {
        loginRequestBean.setUserId(MainApplication.userInfo.getId());
        MethodsRequest.bandLogin(loginRequestBean, new BaseObserver<BaseEntity<Object>>() {
          @Override
          public void onNext(BaseEntity<Object> bandLoginEntity) {
            // This WeChat bind path has no separate invalid-response branch: any non-success shows
            // the general failure toast.
            if (MyUtils.isResponseSuccess(bandLoginEntity)) {
              MainApplication.userInfo.setNickname(user.getNickname());
              MainApplication.userInfo.setAvatar(user.getHeadimgurl());
              MainApplication.userInfo.setUserType(2);
              Toast.makeText(LoginActivity.this, "微信登录成功", Toast.LENGTH_SHORT).show();
              saveLoginState(MainApplication.userInfo, null);
              if (mIsShouldReturn) {
                Intent intent = new Intent();
                intent.putExtra(KLoginResult, true);
                setResult(KLoginResultRequestCode, intent);

              } else {
                MainActivity.actionStart(LoginActivity.this);
              }
              finish();
            } else {
              Toast.makeText(LoginActivity.this, "微信登录异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            Toast.makeText(LoginActivity.this, "微信服务器异常，请换其他方式登录", Toast.LENGTH_SHORT).show();

          }
        });

      } else {
        MethodsRequest.login(loginRequestBean, new BaseObserver<BaseEntity<UserVo>>() {
          @Override
          public void onNext(BaseEntity<UserVo> userVoBaseEntity) {
            if (MyUtils.isResponseSuccess(userVoBaseEntity)) {
              UserVo userVo = userVoBaseEntity.getData();
              if (userVo != null) {
                // Only nickname and avatar are overwritten here; the user type stays as the server
                // returned it.
                userVo.setNickname(user.getNickname());
                userVo.setAvatar(user.getHeadimgurl());
                Toast.makeText(LoginActivity.this, "微信登录成功", Toast.LENGTH_SHORT).show();
                saveLoginState(userVo, null);
                if (mIsShouldReturn) {
                  Intent intent = new Intent();
                  intent.putExtra(KLoginResult, true);
                  setResult(KLoginResultRequestCode, intent);

                } else {
                  MainActivity.actionStart(LoginActivity.this);
                }
                finish();
              }
            } else {
              Toast.makeText(LoginActivity.this, "微信登录异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
            }

          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            Toast.makeText(LoginActivity.this, "微信服务器异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
          }
        });
      }

    }
  };

  private void saveLoginState(UserVo data, String mobileNumber) {
    // Every call in this class passes null, so the mobile field keeps whatever the user object
    // already holds.
    if (!TextUtils.isEmpty(mobileNumber)) {
      data.setMobile(mobileNumber);
    }
    // saveUserToLocal takes no argument, so the global is assigned before it is called. The login
    // flag and the EventBus post follow, so subscribers see the stored user.
    MainApplication.userInfo = data;
    MyUtils.saveUserToLocal();
    MyUtils.setLoginFlag(true);
    // 通过 EventBus 通知登录状态刷新
    EventBus.getDefault().post(data);
  }

  //跳过 返回键
  private void Skip() {
    // With a caller waiting, Skip reports false and finishes, like the system back key.
    if (mIsShouldReturn) {
      if (mIsShouldReturn) {
        Intent intent = new Intent();
        intent.putExtra(KLoginResult, false);
        setResult(KLoginResultRequestCode, intent);

      } else {
        MainActivity.actionStart(LoginActivity.this);
      }
      finish();

    } else {
      // No caller is waiting, so Skip moves to MainActivity and closes this screen.
      readyGoThenKill(MainActivity.class);

    }
  }
}
