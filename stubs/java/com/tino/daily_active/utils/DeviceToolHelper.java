/*
 * Stand-in for the maker's daily-active analytics service (com.tino.daily_active): the real one
 * reports the device to the maker's statistics server. These builds report nothing.
 */
package com.tino.daily_active.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

public class DeviceToolHelper {

    /**
     * Records and sends nothing.
     */
    public static void init(WeakReference<Context> context, String packageName) {
    }
}
