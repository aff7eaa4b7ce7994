/*
 * Shows a toast from any Context: s uses Toast.LENGTH_SHORT and l uses Toast.LENGTH_LONG.
 */
package com.lanritor.video.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void s(Context context,String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void l(Context context,String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }
}
