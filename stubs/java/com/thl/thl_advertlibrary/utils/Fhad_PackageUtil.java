// Replacement for com.thl.thl_advertlibrary (ad library): package helpers.
package com.thl.thl_advertlibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Fhad_PackageUtil {

    /**
     * 读取 manifest 中的渠道 meta-data
     *
     * @param key meta-data 名称，如 "UMENG_CHANNEL"
     */
    public static String getChannelName(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
