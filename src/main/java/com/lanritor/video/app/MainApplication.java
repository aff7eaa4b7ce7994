/*
 * Application entry point that keeps a static reference to itself and global user state. onCreate
 * initialises the utility library, the LitePal database and the advert library's app name, then
 * pre-initialises Umeng with the build flavour as channel. The static fields are plain shared
 * state that other screens read and write.
 */
package com.lanritor.video.app;

import com.blankj.utilcode.util.Utils;
import com.lanritor.video.BuildConfig;
import com.lanritor.video.R;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.utils.MyUtils;
import com.thl.framework.ConstantConfig;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.waterframe.FrameApplication;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

/**
 * 应用入口：保存全局用户信息，初始化各个库
 */
public class MainApplication extends FrameApplication {

    private static MainApplication sInstance;

    /**
     * 当前用户（游客或登录用户），未获取到时为 null
     */
    public static UserVo userInfo;

    /**
     * 回到首页时是否切换到首页/个人中心
     */
    public static boolean isShouldSwitchHomeTab = false;
    public static boolean isShouldSwitchPersonalTab = false;

    public static MainApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries are initialised, so getInstance is usable from then on.
        sInstance = this;

        // 工具库
        Utils.init(this);
        // 数据库（广告缓存）
        LitePal.initialize(this);
        // 广告库：协议弹窗里的应用名
        AdvertConfig.appName = getString(R.string.app_name);
        // 友盟预初始化，同意协议后在首页正式初始化
        UMConfigure.preInit(this, ConstantConfig.UMengAppKey, BuildConfig.FLAVOR);
    }

    @Override
    public boolean isLogin() {
        // Login state is delegated to MyUtils.isLogin.
        return MyUtils.isLogin();
    }
}
