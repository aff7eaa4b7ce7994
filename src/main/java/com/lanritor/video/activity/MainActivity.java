/*
 * Runs the app's main screen, a ViewPager of six fragments driven by a custom bottom tab bar, and
 * handles startup and exit. initData builds the pages and tabs once and keys each tab by its
 * fragment's hashCode. switchFragment maps a key back to a pager index, and it and the page
 * listener both update mCurrentFragmentIndex, so tab taps and swipes stay in step. When the stored
 * agreement flag is set, initData also starts ads, analytics and a launch ad. Each onResume
 * restores the user into the shared MainApplication.userInfo, sends an app-start request, and
 * honours one-shot flags that force the home or personal tab.
 */
package com.lanritor.video.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apache.rio.kluas_base.utils.NetworkUtil;
import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.lanritor.video.R;
import com.lanritor.video.activity.fragment.EffectsFragment;
import com.lanritor.video.activity.fragment.HomeFragment;
import com.lanritor.video.activity.fragment.JigsawShopFragment;
import com.lanritor.video.activity.fragment.MarkFragment;
import com.lanritor.video.activity.fragment.MyMadesFragment1;
import com.lanritor.video.activity.fragment.PersonalFragment;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.lanritor.video.view.CommonTabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.green.mainlibrary.app.BaseActivity;
import com.thl.framework.ConstantConfig;
import com.thl.thl_advertlibrary.helper.CommonAdvertLoadHelper;
import com.thl.thl_advertlibrary.helper.NewInterstitialAdvertHelper;
import com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.tino.daily_active.utils.DeviceToolHelper;
import com.tino.tino_statusbar.StatusBarUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：首页
 */

@SuppressWarnings("all")
public class MainActivity extends BaseActivity {
    private CommonTabLayout mMainTabLayout; //菜单
    private ViewPager mMainViewPager;
    private MainFragmentStatePagerAdapter mMainFragmentStatePagerAdapter;
    /**
     * Time of the last back press that showed the exit hint. exitHint quits only if the next press
     * comes within 2000 ms of it. Starting at 0 means the first press always shows the hint.
     */
    private long exitTime = 0;  //退出的时间
    /**
     * Pager index now shown. It is -1 until the first switchFragment, so that first call is never
     * skipped as a no-op.
     */
    private int mCurrentFragmentIndex = -1;
    /**
     * The order of this list fixes the pager positions. onResume casts index 0 to HomeFragment and
     * index 5 to PersonalFragment, so reordering it breaks those casts.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Permissions that checkPermissions inspects; only those not yet granted are requested.
     */
    private static String[] KPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, //写入权限
                                            Manifest.permission.READ_EXTERNAL_STORAGE, //读取权限
                                            Manifest.permission.READ_PHONE_STATE, //读取设备信息
                                            Manifest.permission.INTERNET, //联网权限
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,  //地图GPS定位
    };

    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * request.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;

    /**
     * Starts this screen from the given activity with a plain Intent and no extras.
     */
    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);

        mMainViewPager = findViewById(R.id.vp_main);
        mMainTabLayout = findViewById(R.id.ctl_main);
    }

    @Override protected void initEvent() {

    }

    @Override protected void initData() {
        // Ads, analytics, the device helper and the launch ad run only when the stored is_agree
        // flag is true. With the default of false they are all skipped, but the pages and tabs
        // below are still built.
        if ((boolean) SPUtils.get(this, "is_agree", false)) {//请求广告数据
            Fhad_HttpMethodUtils.updateAdvert(this);

            UMConfigure.init(this, ConstantConfig.UMengAppKey,null ,UMConfigure.DEVICE_TYPE_PHONE, ConstantConfig.UMengAppSecret);
            // A session continues if the app returns within 40*1000 = 40000 ms, that is 40 s.
            MobclickAgent.setSessionContinueMillis(40*1000);// LEGACY_MANUAL :手动模式 友盟Auto页面采集模式与普通统计模式不能同时存在
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

            // The activity is passed through a WeakReference, so the helper does not keep it
            // alive.
            DeviceToolHelper.init(new WeakReference<Context>(this),mContext.getPackageName());
            showActiveDialog();
        }

        // Adding the pages in this order gives the positions 0 home, 1 effects, 2 jigsaw, 3 mark,
        // 4 my works, 5 personal.
        HomeFragment homeFragment = new HomeFragment();
        EffectsFragment effectsFragment = new EffectsFragment();
        JigsawShopFragment jigsawShopFragment = new JigsawShopFragment();
        MarkFragment markFragment = new MarkFragment();
        MyMadesFragment1 myMadesFragment1 = new MyMadesFragment1();
        PersonalFragment personalFragment = new PersonalFragment();
        fragments.add(homeFragment);
        fragments.add(effectsFragment);
        fragments.add(jigsawShopFragment);
        fragments.add(markFragment);
        fragments.add(myMadesFragment1);
        fragments.add(personalFragment);

        // The adapter reads the fragments list directly, so the list must be filled before
        // setAdapter.
        mMainFragmentStatePagerAdapter = new MainFragmentStatePagerAdapter(getSupportFragmentManager());
        mMainViewPager.setAdapter(mMainFragmentStatePagerAdapter);
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes record the new index before the tab bar is updated, so a later
                // switchFragment to the same page does nothing.
                mCurrentFragmentIndex = position;
                mMainTabLayout.setItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 5 covers the other five pages, so none of the six fragments is destroyed
        // while swiping.
        mMainViewPager.setOffscreenPageLimit(5);

        // onPageSelected and switchFragment pass pager indexes to setItemSelected, so the tabs are
        // added here in the same order as the fragments list.
        View itemHomeView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView itemHomeIconImageView = itemHomeView.findViewById(R.id.iv_icon);
        TextView itemHomeTitleTextView = itemHomeView.findViewById(R.id.tv_title);
        itemHomeIconImageView.setImageResource(R.drawable.tab_home);
        itemHomeTitleTextView.setText("首页");
        // Each tab is keyed by its fragment's hashCode. switchFragment turns that key back into a
        // list index, so keys must stay distinct across the six fragments.
        mMainTabLayout.addItem(homeFragment.hashCode(), itemHomeView, null);

        View itemEffectsView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView itemEffectsIconImageView = itemEffectsView.findViewById(R.id.iv_icon);
        TextView itemEffectsTitleTextView = itemEffectsView.findViewById(R.id.tv_title);
        itemEffectsIconImageView.setImageResource(R.drawable.tab_effects);
        itemEffectsTitleTextView.setText("剪辑工具");
        mMainTabLayout.addItem(effectsFragment.hashCode(), itemEffectsView, null);

        View itemJigsawShopView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView itemJigsawShopIconImageView = itemJigsawShopView.findViewById(R.id.iv_icon);
        TextView itemJigsawShopTitleTextView = itemJigsawShopView.findViewById(R.id.tv_title);
        itemJigsawShopIconImageView.setImageResource(R.drawable.tab_mark);
        itemJigsawShopTitleTextView.setText("图片拼图");
        mMainTabLayout.addItem(jigsawShopFragment.hashCode(), itemJigsawShopView, null);

        View itemMarkView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView itemMarkIconImageView = itemMarkView.findViewById(R.id.iv_icon);
        TextView itemMarkTitleTextView = itemMarkView.findViewById(R.id.tv_title);
        itemMarkIconImageView.setImageResource(R.drawable.tab_watermark);
        itemMarkTitleTextView.setText("水印");
        mMainTabLayout.addItem(markFragment.hashCode(), itemMarkView, null);

        View itemMyMadesView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView itemMyMadesIconImageView = itemMyMadesView.findViewById(R.id.iv_icon);
        TextView itemMyMadesTitleTextView = itemMyMadesView.findViewById(R.id.tv_title);
        itemMyMadesIconImageView.setImageResource(R.drawable.tab_template);
        itemMyMadesTitleTextView.setText("我的作品");
        mMainTabLayout.addItem(myMadesFragment1.hashCode(), itemMyMadesView, null);

        View itemPersonalView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView itemPersonalIconImageView = itemPersonalView.findViewById(R.id.iv_icon);
        TextView itemPersonalTitleTextView = itemPersonalView.findViewById(R.id.tv_title);
        itemPersonalIconImageView.setImageResource(R.drawable.tab_user);
        itemPersonalTitleTextView.setText("个人中心");
        mMainTabLayout.addItem(personalFragment.hashCode(), itemPersonalView, null);

        mMainTabLayout.setTabItemClickListener(new CommonTabLayout.OnTabItemClickListener() {
            @Override
            public void onClick(int fragmentHashCode, Object data) {
                switchFragment(fragmentHashCode);
            }
        });

        mMainTabLayout.setTabItemSelectListener(new CommonTabLayout.OnTabItemSelectListener() {
            @Override
            public void onSelect(View itemView, boolean isSelect, int fragmentHashCode, Object data) {
                // A null item view is ignored. Otherwise only the icon's selected state is
                // toggled, and the title is left as it is.
                if (itemView == null) {
                    return;
                }
                ImageView itemIconImageView = itemView.findViewById(R.id.iv_icon);
                itemIconImageView.setSelected(isSelect);
            }
        });

        // mCurrentFragmentIndex is still -1 here, so this call always moves the pager to index 0
        // and marks the first tab selected.
        switchFragment(homeFragment.hashCode());
    }

    private void showActiveDialog(){//启动时弹广告
        // Shows the launch ad at location mainadmulti. Both callbacks are empty, so closing the ad
        // or a failure leaves the screen unchanged.
        CommonAdvertLoadHelper.shoNewExpressAdv(this, new NewInterstitialAdvertHelper.OnAdvertCallback() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onError(int i, String s) {

            }
        },"mainadmulti");
    }

    @Override
    public void onBackPressed() {
        // The ad is looked up before the VIP check but is used only for users who are not VIP.
        AdvertModel advertModel = AdvertUtils.searchFirstAdvertByLocation("quitmulti");
        // Users with vip above 0 get the double-press exit and no ad. Others see the quit ad when
        // one is found for quitmulti, and the double-press hint when none is. Example: vip 0 with
        // an ad found goes to showExitDialog.
        if (MainApplication.userInfo != null && MainApplication.userInfo.getVip()>0){
            exitHint();
        }else {
            if (advertModel!=null){
                showExitDialog();
            }else {
                exitHint();
            }
        }
    }

    private void showExitDialog(){
        // Closing the quit ad and failing to show it both finish the activity, so on this path a
        // single back press exits.
        CommonAdvertLoadHelper.shoNewExpressAdv(this, new NewInterstitialAdvertHelper.OnAdvertCallback() {
            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onError(int i, String s) {
                finish();
            }
        }, "quitmulti");
    }


    @Override
    public void onResume() {
        super.onResume();
        // getUserInfoFromLocal decodes any stored user synchronously. When a user is stored,
        // appStartRequest's reply therefore does not overwrite userInfo.
        getUserInfoFromLocal();
        appStartRequest();
        // The list is empty until initData fills it. The guard keeps the get(0) and get(5) casts
        // from throwing before that.
        if (fragments.size() > 0){
            HomeFragment homeFragment = (HomeFragment) fragments.get(0);
            // Both pages are marked visible on every resume, not only the selected one.
            homeFragment.setUserVisibleHint(true);
            PersonalFragment personalFragment = (PersonalFragment) fragments.get(5);
            personalFragment.setUserVisibleHint(true);

            // Flags set on MainApplication force a tab switch once. Each flag is cleared before
            // switching so it fires only one time, and home wins if both are set.
            if (MainApplication.isShouldSwitchHomeTab){
                MainApplication.isShouldSwitchHomeTab = false;
                switchFragment(homeFragment.hashCode());
            }else if (MainApplication.isShouldSwitchPersonalTab){
                MainApplication.isShouldSwitchPersonalTab = false;
                switchFragment(personalFragment.hashCode());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is acted on at key-up. onKeyDown consumes the matching down event, so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return false;
    }

    /**
     * Pages come straight from the activity's fragments list, so getItem returns the same
     * instances the tabs were keyed on. saveState returns null, so no pager state is saved.
     */
    class MainFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MainFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Collects the listed permissions that are not yet granted and requests them together. For the
     * channel named yingyongbao, the request is made only while the stored permission flag is
     * still true; otherwise a toast is shown instead. Other channels always request. The flag is
     * then set to false, so on that channel only the first call asks.
     */
    private void checkPermissions() {
        Boolean shouldRequestPermissions = (Boolean) SPUtils.get(this, "permission", true);
        List<String> permissionList = new ArrayList<>();

        for(String permission : KPermissions){
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()){
            if ("yingyongbao".equalsIgnoreCase(AnalyticsConfig.getChannel(getApplicationContext()))) {
                if (shouldRequestPermissions) {
                    ActivityCompat.requestPermissions(this,
                                                      permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_PERMISSION);
                } else {
                    ToastUtils.showShort("权限未授权 部分功能将无法使用");
                }
            } else {
                ActivityCompat.requestPermissions(this,
                                                  permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_PERMISSION);
            }
        }
        SPUtils.put(this, "permission", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                // Only the first result is checked, so denying a later permission shows no toast.
                // An empty result array is ignored.
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    ToastUtils.showShort("权限未授权 部分功能将无法使用");
                }
                break;
            }
        }
    }

    private void getUserInfoFromLocal() {
        // Returns at once when a user is already in memory, so the local read and refresh happen
        // only while userInfo is null.
        if (MainApplication.userInfo != null){
            return;
        }

        String userInfoJson = (String) SPUtils.get(this, "login_info", "");
        if (!TextUtils.isEmpty(userInfoJson)){
            // The stored value is encrypted. It is decrypted, then parsed into UserVo with HTML
            // escaping disabled.
            String userInfoString = MyUtils.decryptString(userInfoJson);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            MainApplication.userInfo = gson.fromJson(userInfoString, UserVo.class);

            // With a stored user and a network, the profile is fetched. A successful, non-null
            // result replaces userInfo, is saved locally and is posted on the default EventBus.
            // When no user is stored, no fetch is made.
            if (NetworkUtil.isNetworkAvailable(this)){
                MethodsRequest.getUserInfo(new BaseObserver<BaseEntity<UserVo>>() {
                    @Override
                    public void onNext(BaseEntity<UserVo> objectBaseEntity) {
                        if (MyUtils.isResponseSuccess(objectBaseEntity)){
                            MainApplication.userInfo = objectBaseEntity.getData();
                            if (MainApplication.userInfo != null) {
                                MyUtils.saveUserToLocal();
                                EventBus.getDefault().post(MainApplication.userInfo);
                            }
                        }
                    }
                });
            }
        }
    }

    private void appStartRequest() {
        // Skipped entirely when there is no network.
        if (!NetworkUtil.isNetworkAvailable(this)) return;

        MethodsRequest.appStart(new BaseObserver<BaseEntity<UserVo>>() {
            // Errors are swallowed, leaving userInfo as it was.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BaseEntity<UserVo> objectBaseEntity) {
                if (MyUtils.isResponseSuccess(objectBaseEntity)){
                    // The reply fills userInfo only when none is set yet. It is then saved
                    // encrypted under login_info, and its free video save count is written to both
                    // video_server_times and video_server_times_use.
                    if (MainApplication.userInfo == null){
                        MainApplication.userInfo = objectBaseEntity.getData();

                        if (MainApplication.userInfo != null){
                            SPUtils.put(MainApplication.getInstance(), "login_info", MyUtils.encryptString(MainApplication.userInfo.toString()));

                            SPUtils.put(MainApplication.getInstance(), "video_server_times", MainApplication.userInfo.getVideoFreeSaveTimes());
                            SPUtils.put(MainApplication.getInstance(), "video_server_times_use", MainApplication.userInfo.getVideoFreeSaveTimes());
                        }
                    }
                }
            }
        });
    }

    private void exitHint() {
        // Two presses within 2000 ms exit. Example: a press at t=10000 shows the toast and stores
        // 10000. A press at 11500 gives 1500, which is not over 2000, so the activity finishes and
        // System.exit(0) ends the process.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            supportFinishAfterTransition();
            System.exit(0);
        }
    }

    /**
     * Turns a tab key back into a pager index by scanning fragments for a matching hashCode. It
     * then moves the pager without animation and selects that tab. An unknown key leaves
     * fragmentIndex at -1.
     */
    private void switchFragment(int fragmentHashCode) {
        int fragmentIndex = -1;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).hashCode() == fragmentHashCode) {
                fragmentIndex = i;
                break;
            }
        }

        // An unchanged index skips the update, so tapping the tab already shown does nothing.
        if (mCurrentFragmentIndex != fragmentIndex) {
            mCurrentFragmentIndex = fragmentIndex;
            mMainViewPager.setCurrentItem(fragmentIndex, false);
            mMainTabLayout.setItemSelected(fragmentIndex);
        }
    }

}
