// Replacement for the com.smit.mediaeditbase library: decodes a picture file into a Bitmap (downscaled
// when huge, EXIF rotation applied) on a worker thread and reports on the main thread.
package com.smit.mediaeditbase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片解码管理：在工作线程解码，在主线程回调
 */
public class ImageManager {
    public static final int KMaxSourceSide = 4096;// 源图最长边上限，超过则缩小解码
    public static final int KMaxThumbSide = 256;// 缩略图最长边

    private static ImageManager sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<OnImageStateChangeListener> mReleasedListeners =
            Collections.newSetFromMap(new WeakHashMap<OnImageStateChangeListener, Boolean>());

    public static synchronized ImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    /**
     * 异步解码图片
     *
     * @param path      图片路径
     * @param thumbOnly 只需要缩略图（为true时源图回调为null）
     * @param tag       回调时原样带回
     * @param listener  结果回调（主线程）
     */
    public void loadImage(final String path, final boolean thumbOnly, final Object tag,
                          final OnImageStateChangeListener listener) {
        synchronized (mReleasedListeners) {
            mReleasedListeners.remove(listener);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap source = null;
                Bitmap thumb = null;
                String error = null;
                if (path == null || !new File(path).isFile()) {
                    error = "file not found: " + path;
                } else {
                    try {
                        Bitmap decoded = decodeFile(path, thumbOnly ? KMaxThumbSide : KMaxSourceSide);
                        if (decoded == null) {
                            error = "decode failed: " + path;
                        } else {
                            thumb = scaleToMaxSide(decoded, KMaxThumbSide);
                            source = thumbOnly ? null : decoded;
                        }
                    } catch (Throwable e) {
                        error = "decode failed: " + e;
                    }
                }
                final Bitmap s = source;
                final Bitmap t = thumb;
                final String msg = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        synchronized (mReleasedListeners) {
                            if (mReleasedListeners.contains(listener)) return;
                        }
                        if (msg == null) {
                            listener.onDecodeSuccess(path, s, t, tag);
                        } else {
                            listener.onDecodeFail(path, msg, tag);
                        }
                    }
                });
            }
        });
    }

    /**
     * 释放：之后不再向该监听回调（正在解码的结果被丢弃）
     *
     * @param tag      未使用的标记（可为null）
     * @param listener 监听
     */
    public void releaseImage(Object tag, OnImageStateChangeListener listener) {
        if (listener == null) return;
        synchronized (mReleasedListeners) {
            mReleasedListeners.add(listener);
        }
    }

    /**
     * 同步解码：按最长边上限取样缩小，并按EXIF方向旋转
     */
    public static Bitmap decodeFile(String path, int maxSide) throws IOException {
        // 先读入内存再解码（不经文件描述符）
        byte[] data = readFile(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSide * 2) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateByExif(data, bitmap);
        bitmap = scaleToMaxSide(bitmap, maxSide);
        if (!bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (copy != null) bitmap = copy;
        }
        return bitmap;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        long length = file.length();
        if (length > Integer.MAX_VALUE) throw new IOException("file too large: " + path);
        byte[] data = new byte[(int) length];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    private static Bitmap rotateByExif(byte[] data, Bitmap bitmap) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (Throwable ignored) {
        }
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 最长边超过maxSide时等比缩小，否则原样返回
     */
    public static Bitmap scaleToMaxSide(Bitmap bitmap, int maxSide) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longest = Math.max(w, h);
        if (longest <= maxSide) return bitmap;
        float ratio = maxSide / (float) longest;
        int nw = Math.max(1, Math.round(w * ratio));
        int nh = Math.max(1, Math.round(h * ratio));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    /**
     * 图片解码状态监听
     */
    public interface OnImageStateChangeListener {
        void onDecodeSuccess(String path, Bitmap sourceBitmap, Bitmap thumbBitmap, Object obj);

        void onDecodeFail(String path, String msg, Object obj);
    }
}
