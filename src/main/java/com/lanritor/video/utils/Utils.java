/*
 * Helpers for converting dp to pixels and for turning epoch seconds into a timestamp string usable
 * as a file name.
 */
package com.lanritor.video.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具方法
 */
public class Utils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 秒数格式化为 yyyyMMdd_HHmmss，可直接用作文件名
     */
    public static String formatDateTime(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        return format.format(new Date(seconds * 1000));
    }
}
