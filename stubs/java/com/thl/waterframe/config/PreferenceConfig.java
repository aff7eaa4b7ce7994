// Replacement for com.thl.waterframe (watermark frame library): key-value settings kept in the
// library's SharedPreferences.
package com.thl.waterframe.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.thl.waterframe.FrameApplication;

public class PreferenceConfig {
    private static final String PREFS = "waterframe_config";

    private static SharedPreferences prefs() {
        Context context = FrameApplication.mContext != null ? FrameApplication.mContext : Utils.getApp();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setKeyValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setKeyValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * @param type boolean.class / Boolean.class（缺省 false）或 String.class（缺省 ""）
     */
    @SuppressWarnings("unchecked")
    public static <T> T getKeyValue(String key, Class<T> type) {
        SharedPreferences sp = prefs();
        if (type == boolean.class || type == Boolean.class) {
            return (T) Boolean.valueOf(sp.getBoolean(key, false));
        }
        if (type == String.class) {
            return (T) sp.getString(key, "");
        }
        throw new IllegalArgumentException("unsupported type " + type);
    }
}
