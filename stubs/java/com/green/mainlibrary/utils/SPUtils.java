/*
 * Replacement for the maker's com.green.mainlibrary library: typed SharedPreferences access.
 */
package com.green.mainlibrary.utils;

import android.content.Context;

/**
 * Values live in the same preferences file as apache.rio.kluas_base's SPUtils ("share_data"),
 * stored and read the same way, so both calls go through that one.
 */
public class SPUtils {

    public static void put(Context context, String key, Object object) {
        apache.rio.kluas_base.utils.SPUtils.put(context, key, object);
    }

    /**
     * The stored value as the type of defaultObject, or defaultObject when the key is missing.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        return apache.rio.kluas_base.utils.SPUtils.get(context, key, defaultObject);
    }
}
