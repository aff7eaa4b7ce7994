// Replacement for com.thl.thl_advertlibrary (ad library): a device id made once from a random
// UUID and kept in the library's SharedPreferences.
package com.thl.thl_advertlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Fhad_DeviceUtil {

    private static final String PREFS = "fhad_device";
    private static final String KEY_UUID = "custom_uuid";

    /**
     * 自定义设备ID：由本机保存的 UUID 换算出的非负整数
     */
    public static int getCustomUUIDToId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid.hashCode() & Integer.MAX_VALUE;
    }
}
