/*
 * Shows VIP membership plans and runs their purchase through WeChat Pay or Alipay. initView builds
 * a three-column plan grid and registers on EventBus, initData fetches the plans, onResume fills
 * the account header from MainApplication.userInfo, and initEvent wires the pay-method toggle and
 * the pay button. The pay button asks the server for an order and hands it to the WeChat or Alipay
 * helper. The outcome comes back through wXchatListener or the AliPayEvent subscriber, and success
 * goes to paySuccess. paySuccess refreshes the user record and shows a PaySuccessDialog; when the
 * screen was started for a result, it reports the outcome under KPayResult with result code
 * KPayForReturnCode.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.NetworkUtil;
import apache.rio.kluas_third.alipay.AlipayUtils;
import apache.rio.kluas_third.alipay.PayResult;
import apache.rio.kluas_third.alipay.event.AliPayEvent;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WxPayBean;
import apache.rio.kluas_third.wx.event.WxPayMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.lanritor.video.adapter.VipPayAdapter3;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.request.PayRequestBean;
import com.lanritor.video.bean.response.GoodsInfoCliVo;
import com.lanritor.video.bean.response.OrderVo;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.dialog.CommonDialog;
import com.lanritor.video.dialog.PaySuccessDialog;
import com.lanritor.video.listener.IPayClickedListener;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the IPayClickedListener handed to VipPayAdapter3, so a plan chosen in the grid reaches
 * onClicked.
 */
public class VIPCenterActivity extends BaseActivity implements IPayClickedListener{

    /**
     * Passes isForResult as the KIsPayShouldReturn extra, which initData reads to decide whether
     * payment and login outcomes go back to the caller; only the for-result path uses request code
     * KPayForReturnCode.
     */
    public static void actionStart(Activity activity, boolean isForResult) {
        Intent intent = new Intent(activity, VIPCenterActivity.class);
        intent.putExtra(KIsPayShouldReturn, isForResult);
        if (isForResult) {
            activity.startActivityForResult(intent, KPayForReturnCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Pay-type codes written into PayRequestBean.setPayType for the WeChat and Alipay order
     * requests.
     */
    public static final int WEIXIN_PAY = 1;
    public static final int ALI_PAY = 2;

    /**
     * Used both as the request code in actionStart and as the result code given to setResult, so a
     * caller sees 144 in either position.
     */
    public static final int KPayForReturnCode = 144;

    private RelativeLayout aliPayLinearLayout;
    private RelativeLayout weixinPayLinearLayout;

    private FrameLayout titleBackFrameLayout;
    private RecyclerView vipTypeRecyclerView;

    private ImageView aliPayCheckImageView;
    private ImageView weixinPayCheckImageView;

    private TextView doPayTextView;
    private TextView vipInfoTextView;
    private TextView accountNameTextView;

    private ImageView accountAvatarImageView;
    private ImageView vipFlagImageView;

    /**
     * Plans shown in the grid, in reverse server order. The adapters hold this same list object,
     * so initData clears and refills it in place rather than replacing it.
     */
    private ArrayList<GoodsInfoCliVo> mVipTypeList;
    private VipPayAdapter3 vipTypeAdapter;

    private GridLayoutManager vipTypeLinearLayoutManager;

    /**
     * Index into mVipTypeList of the selected plan. It is -1 until plans load, then 0, and later
     * set by onClicked or a row click. The pay button accepts it only when 0 <= index <
     * mVipTypeList.size().
     */
    private int mChosenTypeIndex;

    /**
     * True selects WeChat Pay and false selects Alipay; it starts true to match the check icons
     * set in initView.
     */
    private boolean isWeixinPayChosen;

    private static final int KItemSpace = 10;

    /**
     * Intent extra keys: the incoming flag that asks for a result, and the boolean payment outcome
     * placed in the returned Intent.
     */
    public static final String KIsPayShouldReturn = "is_pay_should_return";
    public static final String KPayResult = "is_pay_success";

    /**
     * Set when the login dialog opened by the pay button is confirmed. onActivityResult uses it to
     * reload plans and stay on this screen after login, instead of closing.
     */
    private boolean mIsCurrentLoginForVivoPayPre;

    /**
     * Becomes true in paySuccess and is the value onBackPressed returns to a for-result caller.
     */
    private boolean mIsPaySuccess;
    private boolean mIsPayShouldReturn;

    /**
     * Blocks repeat pay taps while an order request is pending. Both onNext and onError of that
     * request clear it. It is not set when the login dialog is shown instead of an order.
     */
    private boolean mIsPayInProgress;

    public VIPCenterActivity() {
        super();
        this.mVipTypeList = new ArrayList<>();
        mChosenTypeIndex = -1;
        isWeixinPayChosen = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_center;
    }


    @Override
    protected void initView() {

        StatusBarUtils.setFullView(this)
                .setTextBlack(false);

        accountAvatarImageView = findViewById(R.id.iv_avatar);
        accountNameTextView = findViewById(R.id.tv_name);
        vipFlagImageView = findViewById(R.id.iv_vip_flag);
        vipInfoTextView = findViewById(R.id.tv_vip_info);
        titleBackFrameLayout = findViewById(R.id.fl_title_back);

        vipTypeRecyclerView = findViewById(R.id.rcv_vip_type);
        aliPayLinearLayout = findViewById(R.id.ll_ali_pay);
        aliPayCheckImageView = findViewById(R.id.iv_alipay_check);
        weixinPayLinearLayout = findViewById(R.id.ll_weixin_pay);
        weixinPayCheckImageView = findViewById(R.id.iv_weixinpay_check);
        doPayTextView = findViewById(R.id.tv_do_pay);

        // Three plans per row. VipTypeAdapter's click handler also reads this manager to turn an
        // adapter position into a child view.
        vipTypeLinearLayoutManager = new GridLayoutManager(this, 3);
        vipTypeRecyclerView.setLayoutManager(vipTypeLinearLayoutManager);

        // The adapter gets this activity both as context and as its IPayClickedListener, and
        // shares mVipTypeList by reference, so later list changes need only notifyDataSetChanged.
        vipTypeAdapter = new VipPayAdapter3(this, this, mVipTypeList);
        vipTypeRecyclerView.setAdapter(vipTypeAdapter);

        // The starting check icons mark WeChat as chosen, in line with isWeixinPayChosen = true.
        weixinPayCheckImageView.setImageResource(R.mipmap.icon_xuantu);
        aliPayCheckImageView.setImageResource(R.mipmap.icon_weixuan);

        vipTypeRecyclerView.setNestedScrollingEnabled(false);

        // Needed for the WxPayMsg and AliPayEvent subscribers below; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {

        // The return flag is read only when the extra is present. A missing extra leaves
        // mIsPayShouldReturn at false, or at whatever an earlier run set it to.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(KIsPayShouldReturn)) {
                mIsPayShouldReturn = intent.getBooleanExtra(KIsPayShouldReturn, false);
            }
        }

        // A failed response, or a null or empty list, shows the same failure toast and leaves the
        // current list and selection unchanged. initData runs again after login and after payment,
        // and each run fetches the plans again.
        MethodsRequest.getVipInfo(new BaseObserver<BaseEntity<List<GoodsInfoCliVo>>>() {
            @Override
            public void onNext(BaseEntity<List<GoodsInfoCliVo>> stringBaseEntity) {
                if (!MyUtils.isResponseSuccess(stringBaseEntity)) {
                    Toast.makeText(getApplicationContext(), "获取会员信息失败！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                List<GoodsInfoCliVo> list = stringBaseEntity.getData();
                if (list != null && list.size() > 0) {
                    mVipTypeList.clear();
                    // Every successful load resets the selection to the first plan shown,
                    // including reloads after login or payment.
                    mChosenTypeIndex = 0;
                    // Walks the server list from last to first and drops goods type 6. Example:
                    // server [A(type 1), B(type 6), C(type 2)] gives [C, A], and index 0 selects
                    // C. If every item is type 6, the list ends up empty with index 0, and the pay
                    // button treats that as no plan chosen because 0 < 0 fails.
                    for (int index = list.size() - 1; index >= 0; index--) {
                        GoodsInfoCliVo vo = list.get(index);
                        if (vo.getGoodsType() != 6) {
                            mVipTypeList.add(vo);
                        }
                    }

                    vipTypeAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "获取会员信息失败！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Fills the account header from MainApplication.userInfo. onResume calls it, so the header
     * picks up changes made while another screen was on top. It returns early if the views are not
     * bound yet.
     */
    private void initInfo() {
        if (accountAvatarImageView == null || accountNameTextView == null) {
            return;
        }
        // Signed-out branch: a cached userInfo with vip > 0 still shows the default avatar, a name
        // and an expiry line; any other signed-out case shows the not-logged-in placeholder.
        if (!MyUtils.isLogin()) {
            if (MainApplication.userInfo != null) {
                if (MainApplication.userInfo.getVip() > 0) {
                    accountAvatarImageView.setImageDrawable(
                            getResources().getDrawable(R.mipmap.icon_touxiang));
                    // The display name falls back from nickname to mobile to the numeric id,
                    // skipping null or empty values; the logged-in branch repeats the same chain.
                    if (MainApplication.userInfo.getNickname() != null
                            && MainApplication.userInfo.getNickname().length() > 0) {
                        accountNameTextView.setText(MainApplication.userInfo.getNickname());
                    } else {
                        if (MainApplication.userInfo.getMobile() != null
                                && MainApplication.userInfo.getMobile().length() > 0) {
                            accountNameTextView.setText(MainApplication.userInfo.getMobile());
                        } else {
                            accountNameTextView.setText(
                                    MainApplication.userInfo.getId() + "");
                        }
                    }

                    String expireData = MainApplication.userInfo.getVipExpireDate();
                    String infoViptoDisplay;

                    // An expiry date starting with 9999 is shown as a permanent-membership label
                    // rather than a date; any other value is appended after the expiry-date
                    // prefix.
                    if (expireData != null && expireData.startsWith("9999")) {
                        infoViptoDisplay = "永久会员";
                    }
                    else {
                        infoViptoDisplay = "会员到期日：" + expireData;
                    }
                    vipInfoTextView.setText(infoViptoDisplay);
                    vipFlagImageView.setVisibility(View.VISIBLE);
                    vipInfoTextView.setVisibility(View.VISIBLE);
                } else {
                    accountAvatarImageView.setImageDrawable(
                            getResources().getDrawable(R.mipmap.icon_touxiang));
                    accountNameTextView.setText("未登录用户");
                    accountNameTextView.setTextColor(Color.WHITE);
                    vipFlagImageView.setVisibility(View.INVISIBLE);
                    vipInfoTextView.setVisibility(View.GONE);
                }
            } else {
                accountAvatarImageView.setImageDrawable(
                        getResources().getDrawable(R.mipmap.icon_touxiang));
                accountNameTextView.setText("未登录用户");
                accountNameTextView.setTextColor(Color.WHITE);
                vipFlagImageView.setVisibility(View.INVISIBLE);
                vipInfoTextView.setVisibility(View.GONE);
            }
        } else {
            // This branch reads MainApplication.userInfo without a null check, so it relies on
            // userInfo being set whenever MyUtils.isLogin() is true. The avatar loads only when a
            // non-empty URL exists; otherwise the ImageView keeps its current image.
            if (MainApplication.userInfo.getAvatar() != null
                    && MainApplication.userInfo.getAvatar().length() > 0) {
                Glide.with(mContext)
                        .load(MainApplication.userInfo.getAvatar())
                        .circleCrop()
                        .into(accountAvatarImageView);
            }
            if (MainApplication.userInfo.getNickname() != null
                    && MainApplication.userInfo.getNickname().length() > 0) {
                accountNameTextView.setText(MainApplication.userInfo.getNickname());
            } else {
                if (MainApplication.userInfo.getMobile() != null
                        && MainApplication.userInfo.getMobile().length() > 0) {
                    accountNameTextView.setText(MainApplication.userInfo.getMobile());
                } else {
                    accountNameTextView.setText(
                            MainApplication.userInfo.getId() + "");
                }
            }
            // Here only vip == 1 counts as a member, while the signed-out branch accepts any vip >
            // 0. Non-members see a text prompt instead of an expiry date.
            if (MainApplication.userInfo.getVip() == 1) {
                String expireData = MainApplication.userInfo.getVipExpireDate();
                String infoViptoDisplay;

                if (expireData != null && expireData.startsWith("9999")) {
                    infoViptoDisplay = "永久会员";
                }
                else {
                    infoViptoDisplay = "会员到期日：" + expireData;
                }
                vipInfoTextView.setText(infoViptoDisplay);
                vipFlagImageView.setVisibility(View.VISIBLE);
                vipInfoTextView.setVisibility(View.VISIBLE);
            } else {
                accountNameTextView.setTextColor(Color.WHITE);
                vipFlagImageView.setVisibility(View.INVISIBLE);
                vipInfoTextView.setVisibility(View.VISIBLE);
                vipInfoTextView.setText("您还不是VIP会员");
            }
        }
    }

    @Override
    protected void initEvent() {

        // finish() here skips onBackPressed, so this path sets no KPayResult unless paySuccess or
        // onActivityResult has already set one.
        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The two rows act as a radio pair: each tap sets isWeixinPayChosen and swaps both check
        // icons.
        weixinPayLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWeixinPayChosen = true;
                weixinPayCheckImageView.setImageResource(R.mipmap.icon_xuantu);
                aliPayCheckImageView.setImageResource(R.mipmap.icon_weixuan);
            }
        });

        aliPayLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWeixinPayChosen = false;
                weixinPayCheckImageView.setImageResource(R.mipmap.icon_weixuan);
                aliPayCheckImageView.setImageResource(R.mipmap.icon_xuantu);
            }
        });

        doPayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The range check covers both the starting -1 and an empty plan list; either one
                // falls through to the not-chosen toast.
                if (mChosenTypeIndex >= 0 && mChosenTypeIndex < mVipTypeList.size()) {
                    GoodsInfoCliVo vo = mVipTypeList.get(mChosenTypeIndex);
                    if (vo == null) {
                        return;
                    }
                    if (mIsPayInProgress) {
                        Toast.makeText(
                                VIPCenterActivity.this,
                                "操作过于频繁", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // A signed-out user gets a login prompt instead of an order. Confirming sets
                    // mIsCurrentLoginForVivoPayPre so onActivityResult reloads plans after login,
                    // and the user must then press pay again.
                    if (!MyUtils.isLogin()) {
                        CommonDialog commonDialog = new CommonDialog(mContext, "登录提示",
                                "支付前请先登录已保证您的数据安全", "立即登录", "不了，谢谢", new CommonDialog.CommonListener() {
                            @Override
                            public void onEnsureClick() {
                                mIsCurrentLoginForVivoPayPre = true;
                                LoginActivity.actionStart(
                                        VIPCenterActivity.this, false, true);
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        });
                        commonDialog.show();
                        return;
                    }
                    // Set before the request so repeat taps are blocked; each callback below
                    // clears it first.
                    mIsPayInProgress = true;
                    if (isWeixinPayChosen) {
                        PayRequestBean bean = new PayRequestBean();
                        bean.setPayType(WEIXIN_PAY);
                        bean.setGoodsId(vo.getId());
                        // WeChat flow: the server returns an OrderVo, which is mapped to a
                        // WxPayBean and passed to WxRequest.goPay with wXchatListener. The result
                        // arrives later through that listener, either directly or via a WxPayMsg
                        // event.
                        MethodsRequest.payForVipWithWX(bean, new BaseObserver<BaseEntity<OrderVo>>(VIPCenterActivity.this) {
                            @Override
                            public void onNext(BaseEntity<OrderVo> stringBaseEntity) {
                                mIsPayInProgress = false;
                                if (MyUtils.isResponseSuccess(stringBaseEntity)) {
                                    OrderVo orderVo = stringBaseEntity.getData();
                                    WxPayBean wxPayBean = convertOrderVoToWxPayBean(orderVo);
                                    LogUtils.d("aaa wxpay request" + wxPayBean.toString());
                                    WxRequest.goPay(VIPCenterActivity.this, wxPayBean, wXchatListener);
                                } else {
                                    Toast.makeText(VIPCenterActivity.this, "支付数据获取失败！", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mIsPayInProgress = false;
                                LogUtils.d("aaa link" + e.getMessage());
                                Toast.makeText(VIPCenterActivity.this, "支付数据获取失败！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    } else {
                        PayRequestBean bean = new PayRequestBean();
                        bean.setPayType(ALI_PAY);
                        bean.setGoodsId(vo.getId());
                        // Alipay flow: the response data is expected to be the order String, which
                        // is passed to AlipayUtils.ailiPay. Its result comes back as an
                        // AliPayEvent handled by onReceiveAliPayEvent.
                        MethodsRequest.payForVipWithAli(bean, new BaseObserver<BaseEntity<Object>>(VIPCenterActivity.this) {
                            @Override
                            public void onNext(BaseEntity<Object> stringBaseEntity) {
                                mIsPayInProgress = false;
                                if (MyUtils.isResponseSuccess(stringBaseEntity)) {
                                    String text = (String)stringBaseEntity.getData();
                                    Log.d("aaa wxpay request", text);
                                    AlipayUtils.ailiPay(text, VIPCenterActivity.this);
                                } else {
                                    Toast.makeText(VIPCenterActivity.this, "支付数据获取失败！", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mIsPayInProgress = false;
                                LogUtils.d("aaa link" + e.getMessage());
                                Toast.makeText(VIPCenterActivity.this, "支付数据获取失败！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(VIPCenterActivity.this, "尚未选择会员类型", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from login or from the payment apps, so the
        // header reflects the latest userInfo.
        initInfo();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When opened for a result, returns mIsPaySuccess under KPayResult with result code
        // KPayForReturnCode; the value is false unless paySuccess ran during this activity's life.
        if (mIsPayShouldReturn) {
            Intent result = new Intent();
            result.putExtra(KPayResult, mIsPaySuccess);
            setResult(KPayForReturnCode, result);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles any request code. Only a returned Intent with login_result true has an effect;
        // null data or a false flag leaves the screen unchanged.
        if (data == null) {
            return;
        }
        boolean isLogIn = data.getBooleanExtra("login_result", false);
        if (isLogIn) {
            // Login started from the pay button: clear the flag and reload plans so the user can
            // retry payment here.
            if (mIsCurrentLoginForVivoPayPre) {
                mIsCurrentLoginForVivoPayPre = false;
                initData();
            } else {
                // Any other successful login closes the screen. A for-result caller gets
                // KPayResult true. Otherwise the plans reload, the tab flags are set to pick the
                // personal tab, and MainActivity opens.
                if (mIsPayShouldReturn) {
                    Intent result = new Intent();
                    result.putExtra(KPayResult, true);
                    setResult(KPayForReturnCode, result);
                    finish();
                } else {
                    initData();
                    finish();
                    MainApplication.isShouldSwitchHomeTab = false;
                    MainApplication.isShouldSwitchPersonalTab = true;
                    MainActivity.actionStart(VIPCenterActivity.this);
                }
            }
        }
    }

    /**
     * Copies order fields into the WeChat bean with renames: mch_id to partnerid, nonce_str to
     * noncestr, prepay_id to prepayid. vo is dereferenced right away, so it must not be null.
     */
    public WxPayBean convertOrderVoToWxPayBean(OrderVo vo) {
        WxPayBean bean = new WxPayBean();
        bean.setAppid(vo.getAppid());
        bean.setNoncestr(vo.getNonce_str());
        bean.setPackage(vo.getPackage());
        bean.setPartnerid(vo.getMch_id());
        bean.setSign(vo.getSign());
        bean.setTimestamp(vo.getTimeStamp());
        bean.setPrepayid(vo.getPrepay_id());
        return bean;
    }

    /**
     * Runs on the main thread for each WxPayMsg posted on the default EventBus. The response goes
     * to WxMgr.handlerResp with wXchatListener, whose onSuccess leads to paySuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(@NonNull WxPayMsg event) {
        WxMgr.handlerResp(event.getResp(), wXchatListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAliPayEvent(@NonNull AliPayEvent event) {
        // Wraps the raw Alipay result map in PayResult to read its status code.
        Map<String, String> map = event.getResult();
        PayResult payResult = new PayResult(map);
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            paySuccess();
        } else {
            // Any other status shows only a failure toast and leaves mIsPaySuccess unchanged.
            Toast.makeText(getApplicationContext(), "付款失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the purchase done. With no network, a for-result caller gets KPayResult true and the
     * screen closes; otherwise nothing more happens, and the header keeps its old membership text.
     * With a network, the user record is refreshed from the server before a success dialog
     * appears.
     */
    public void paySuccess(){
        mIsPaySuccess = true;

        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (mIsPayShouldReturn) {
                Intent result = new Intent();
                result.putExtra(KPayResult, true);
                setResult(KPayForReturnCode, result);
                finish();
            }
            return;
        }

        // Server success with a user: a signed-out session takes the whole UserVo, while a
        // signed-in session keeps its record and copies only vip and the expiry date. The record
        // is then saved locally, posted on EventBus for other screens, and the plans reload.
        MethodsRequest.getUserInfo(new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> response) {
                if (MyUtils.isResponseSuccess(response)) {
                    UserVo userInfo = response.getData();

                    if (userInfo != null) {
                        if (!MyUtils.isLogin()) {
                            MainApplication.userInfo = userInfo;
                        } else {
                            MainApplication.userInfo.setVip(userInfo.getVip());
                            MainApplication.userInfo.setVipExpireDate(userInfo.getVipExpireDate() + "");
                        }
                    }
                    if (MainApplication.userInfo != null) {
                        MyUtils.saveUserToLocal();
                        EventBus.getDefault().post(MainApplication.userInfo);
                        VIPCenterActivity.this.initData();
                    } else {
                        // A null userInfo only shows this toast; execution still goes on to the
                        // dialog below.
                        Toast.makeText(
                                MainApplication.getInstance(),
                                "没有更新到用户信息", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A failed refresh still counts as paid. A for-result caller gets KPayResult
                    // true and a success toast, and the screen closes; otherwise execution goes on
                    // to the dialog below.
                    if(mIsPayShouldReturn){
                        Intent result = new Intent();
                        result.putExtra(KPayResult, true);
                        setResult(KPayForReturnCode, result);
                        finish();
                        Toast.makeText(VIPCenterActivity.this, "支付成功！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }

                // 跳转页支付时，确认后把支付结果带回跳转页
                if(mIsPayShouldReturn){
                    // The go-home entry is hidden here; confirming through onPaySuccess returns
                    // KPayResult true to the caller and closes the screen.
                    PaySuccessDialog paySuccessDialog = new PaySuccessDialog(VIPCenterActivity.this);
                    paySuccessDialog.setIsGoHomeVisible(false);
                    paySuccessDialog.setOnStateListener(new PaySuccessDialog.OnStateListener() {
                        @Override
                        public void onPaySuccess() {
                            Intent result = new Intent();
                            result.putExtra(KPayResult, true);
                            setResult(KPayForReturnCode, result);
                            finish();
                        }

                        @Override
                        public void onGoHome() {
                            MainApplication.isShouldSwitchHomeTab = true;
                            finish();
                        }

                        // Both dialog variants send the bind-login action to LoginActivity with
                        // both flags true. Its result returns through onActivityResult, where
                        // mIsCurrentLoginForVivoPayPre is false, so the non-pay-button branch
                        // runs.
                        @Override
                        public void onGoBindLogIn() {
                            LoginActivity.actionStart(VIPCenterActivity.this,true,true);
                        }

                    });
                    paySuccessDialog.show();

                }else {
                    // Standalone variant: onPaySuccess does nothing, so the screen closes only
                    // through go-home, which also sets isShouldSwitchHomeTab.
                    PaySuccessDialog paySuccessDialog = new PaySuccessDialog(VIPCenterActivity.this);

                    paySuccessDialog.setOnStateListener(new PaySuccessDialog.OnStateListener() {
                        @Override
                        public void onGoHome() {
                            MainApplication.isShouldSwitchHomeTab = true;
                            finish();
                        }

                        @Override
                        public void onGoBindLogIn() {
                            LoginActivity.actionStart(VIPCenterActivity.this,true,true);
                        }

                        @Override
                        public void onPaySuccess() {

                        }
                    });
                    paySuccessDialog.show();
                }
            }
        });
    }

    /**
     * Callback from VipPayAdapter3, registered in initView, that records the chosen plan position;
     * it does not redraw the grid itself.
     */
    @Override
    public void onClicked(int index) {
        mChosenTypeIndex = index;
    }

    /**
     * Binds mVipTypeList entries to item_vip_type2 rows and keeps the selection in
     * mChosenTypeIndex, redrawing check icons itself on click.
     */
    private class VipTypeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            // Inflated with a null parent, so the layout's root params are not kept;
            // onBindViewHolder supplies them.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vip_type2, null, false);
            return new VipTypeItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VipTypeItemViewHolder viewHolder = (VipTypeItemViewHolder)holder;
            final GoodsInfoCliVo vo = mVipTypeList.get(position);

            // Stored so the row's click handler, created once per holder, knows which position the
            // holder currently shows.
            viewHolder.position = position;

            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            // Each row is made as wide as the whole RecyclerView; getWidth is 0 if the grid has
            // not been laid out yet.
            int totalSpace = vipTypeRecyclerView.getWidth();

            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        totalSpace,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                viewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = totalSpace;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // The check icon reflects mChosenTypeIndex at bind time; the click handler below
            // updates visible icons directly instead of rebinding.
            if (position == mChosenTypeIndex) {
                viewHolder.checkImageView.setImageResource(R.mipmap.icon_xuantu);
            } else {
                viewHolder.checkImageView.setImageResource(R.mipmap.icon_weixuan);
            }
            // A recommend value above 0 shows the badge; INVISIBLE keeps the badge's space so rows
            // stay aligned.
            if (vo.getRecommend() > 0) {
                viewHolder.timeLimitImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.timeLimitImageView.setVisibility(View.INVISIBLE);
            }
            // The strike-through flag is set or cleared on every bind, so it always matches the
            // current discount and original prices.
            if (vo.getDisPrice() != vo.getOrgPrice()) {
                viewHolder.priceOriginalTextView.setPaintFlags(
                        viewHolder.priceOriginalTextView.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.priceOriginalTextView.setPaintFlags(
                        viewHolder.priceOriginalTextView.getPaintFlags()
                        & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            viewHolder.priceCurrentTextView.setText("¥" + vo.getDisPrice());
            viewHolder.typeNameTextView.setText(vo.getTitle());
            viewHolder.priceOriginalTextView.setText("原价：¥" + vo.getOrgPrice());
        }

        @Override
        public int getItemCount() {
            return mVipTypeList.size();
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView never reuses a
         * holder for a different position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class VipTypeItemViewHolder extends RecyclerView.ViewHolder {

            TextView priceCurrentTextView;
            TextView priceOriginalTextView;
            TextView typeNameTextView;

            ImageView checkImageView;
            ImageView timeLimitImageView;

            int position;

            public VipTypeItemViewHolder(@NonNull View itemView) {
                super(itemView);
                priceCurrentTextView = itemView.findViewById(R.id.tv_price_current);
                priceOriginalTextView = itemView.findViewById(R.id.tv_price_original);
                typeNameTextView = itemView.findViewById(R.id.tv_type_name);
                timeLimitImageView = itemView.findViewById(R.id.iv_time_limit);
                checkImageView = itemView.findViewById(R.id.iv_check);

                // Clears the previous choice's icon by turning its adapter index into a child
                // index: with first visible position 3 and chosen index 5, child 2 is updated. If
                // that row is off screen, nothing is cleared here, and onBindViewHolder redraws it
                // from mChosenTypeIndex when it is bound again.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mChosenTypeIndex >= 0) {
                            int firstPostion = vipTypeLinearLayoutManager.findFirstVisibleItemPosition();
                            if (mChosenTypeIndex - firstPostion >= 0) {
                                View chosenView = vipTypeRecyclerView.getChildAt(mChosenTypeIndex
                                                        - firstPostion);
                                if (chosenView != null) {
                                    VipTypeItemViewHolder viewHolder =
                                        (VipTypeItemViewHolder) vipTypeRecyclerView.getChildViewHolder(chosenView);
                                    viewHolder.checkImageView.setImageResource(R.mipmap.icon_weixuan);
                                }
                            }
                        }

                        // Writes the same field as onClicked, without going through it.
                        mChosenTypeIndex = position;
                        checkImageView.setImageResource(R.mipmap.icon_xuantu);
                    }
                });
            }
        }
    }


    /**
     * Gives every item space pixels above and below and none at the sides, so two stacked rows end
     * up 2 * space apart; for example, space 10 gives a 20 px gap.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.left = 0;
            outRect.top = space;
            outRect.right = 0;
            outRect.bottom = space;
        }
    }

    /**
     * One WeChat result listener shared by WxRequest.goPay and WxMgr.handlerResp. A failure shows
     * the exception message; a success runs paySuccess after the base-class handling.
     */
    private WXchatListener wXchatListener = new WXchatListener() {
        @Override
        public void onFailed(Exception e) {
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String payResult) {
            super.onSuccess(payResult);
            paySuccess();
        }
    };

}
