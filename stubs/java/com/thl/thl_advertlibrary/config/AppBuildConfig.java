// Replacement for com.thl.thl_advertlibrary (ad library): the app's build info (package, version,
// channel), read from the installed package and its UMENG_CHANNEL meta-data.
package com.thl.thl_advertlibrary.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

public class AppBuildConfig {

    private static AppBuildConfig sInstance;

    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String channel;

    private AppBuildConfig(Context context) {
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String name = null;
        int code = 0;
        String ch = null;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            name = info.versionName;
            code = info.versionCode;
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                ch = appInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = name;
        versionCode = code;
        channel = ch;
    }

    public static synchronized AppBuildConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppBuildConfig(Utils.getApp());
        }
        return sInstance;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }
}
