package com.lanritor.video.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanritor.video.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取系统媒体库中的视频、音频
 */
public class MediaUtils {

    public enum EMediaType {
        EVideo,
        EAudio,
        EAudioAndVideo
    }

    /**
     * 获取本地媒体（耗时，放在子线程调用），按添加时间倒序；文件已不存在的跳过
     */
    public static List<MediaFile> getLocalMedia(Context context, EMediaType type) {
        List<MediaFile> mediaFiles = new ArrayList<>();
        if (type == EMediaType.EVideo || type == EMediaType.EAudioAndVideo) {
            queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaFile.TYPE_VIDEO, mediaFiles);
        }
        if (type == EMediaType.EAudio || type == EMediaType.EAudioAndVideo) {
            queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaFile.TYPE_AUDIO, mediaFiles);
        }
        return mediaFiles;
    }

    private static void queryMedia(Context context, Uri uri, int mediaType, List<MediaFile> out) {
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DURATION
        };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int durationIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
            while (cursor.moveToNext()) {
                String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists() || !file.isFile()) {
                    continue;
                }
                String displayName = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                if (TextUtils.isEmpty(displayName)) {
                    displayName = file.getName();
                }
                long duration = durationIndex >= 0 ? cursor.getLong(durationIndex) : 0;
                out.add(new MediaFile(path, mediaType, duration, displayName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
