// Replacement for the com.smit.mediaeditbase library: opens a file with a viewer app through an
// ACTION_VIEW intent carrying a FileProvider uri (authority <package>.fileprovider) and its mime type.
package com.smit.mediaeditbase;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * 文件打开工具
 */
public class FileManager {

    /**
     * 用系统中能查看该类型文件的应用打开文件
     *
     * @param activity 调用方Activity
     * @param path     文件路径
     */
    public static void openFile(Activity activity, String path) {
        if (activity == null || path == null) return;
        File file = new File(path);
        if (!file.isFile()) {
            Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Toast.makeText(activity, "无法打开该文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按扩展名取mime类型，未知时为 *&#47;*
     */
    public static String getMimeType(String path) {
        String ext = "";
        int dot = path.lastIndexOf('.');
        if (dot >= 0 && dot < path.length() - 1) {
            ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            switch (ext) {
                case "mp4":
                    mime = "video/mp4";
                    break;
                case "jpg":
                case "jpeg":
                    mime = "image/jpeg";
                    break;
                case "png":
                    mime = "image/png";
                    break;
                case "gif":
                    mime = "image/gif";
                    break;
                case "mp3":
                    mime = "audio/mpeg";
                    break;
                default:
                    mime = "*/*";
            }
        }
        return mime;
    }
}
