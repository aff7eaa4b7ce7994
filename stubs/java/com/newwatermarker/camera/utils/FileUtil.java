// Replacement for the maker's com.newwatermarker.camera module: where downloaded templates are kept.
package com.newwatermarker.camera.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * @return 缓存目录：外部存储可用时为外部缓存目录，否则为内部缓存目录（已创建）
     */
    public static String getDiskCachePath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
