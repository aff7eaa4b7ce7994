// Replacement for com.fh.amap (AMap wrapper): debug log.
package com.fh.amap.map.utils;

import android.util.Log;

public class MLogger {
    private static final String TAG = "FhAmap";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
