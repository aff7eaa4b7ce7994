/*
 * Replacement for the maker's com.green.mainlibrary library: checks whether a client app is
 * installed.
 */
package com.green.mainlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckAppInstall {

    /**
     * Whether QQ (com.tencent.mobileqq) or TIM (com.tencent.tim) is installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.tim");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
