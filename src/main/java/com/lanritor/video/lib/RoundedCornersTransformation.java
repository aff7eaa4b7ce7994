package com.lanritor.video.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 圆角变换：radius 圆角半径（px），margin 四周留白（px）
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.lanritor.video.lib.RoundedCornersTransformation";

    private final int mRadius;
    private final int mMargin;

    public RoundedCornersTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(mMargin, mMargin, width - mMargin, height - mMargin);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).mRadius == mRadius
                && ((RoundedCornersTransformation) o).mMargin == mMargin;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mRadius * 10000 + mMargin * 100;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + mRadius + mMargin).getBytes(Charset.forName("UTF-8")));
    }
}
