/*
 * Replacement for the maker's com.green.mainlibrary library: the running app's package name,
 * version code and channel, without a Context from the caller.
 */
package com.green.mainlibrary.info;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The library takes the running Application from the framework (ActivityThread) when asked.
 */
public class PackageUtil {

    public static String getPackageName() {
        return getApp().getPackageName();
    }

    /**
     * versionCode of the manifest; 0 when it can't be read.
     */
    public static int getVersionCode() {
        try {
            Application app = getApp();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The application meta-data value under metaKey (for example "UMENG_CHANNEL"); "" when absent.
     */
    public static String getChannelName(String metaKey) {
        try {
            Application app = getApp();
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(metaKey);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
