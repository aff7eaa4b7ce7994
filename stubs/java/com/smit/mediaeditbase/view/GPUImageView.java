// Replacement for the com.smit.mediaeditbase library: preview View that draws the source bitmap
// (fit-centre) through the filter's ColorMatrixColorFilter with Canvas. Real pixels, no GPU.
package com.smit.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.smit.mediaeditbase.RenderFilter;

/**
 * 滤镜预览视图
 */
public class GPUImageView extends View {
    private Bitmap mSourceBitmap;
    private RenderFilter mFilter;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mDrawRect = new RectF();

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        mSourceBitmap = sourceBitmap;
        invalidate();
    }

    public void setFilter(RenderFilter filter) {
        mFilter = filter;
        invalidate();
    }

    public void destroy() {
        mSourceBitmap = null;
        mFilter = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSourceBitmap == null || mSourceBitmap.isRecycled()) return;
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float scale = Math.min(w / (float) mSourceBitmap.getWidth(), h / (float) mSourceBitmap.getHeight());
        float dw = mSourceBitmap.getWidth() * scale;
        float dh = mSourceBitmap.getHeight() * scale;
        float left = getPaddingLeft() + (w - dw) / 2f;
        float top = getPaddingTop() + (h - dh) / 2f;
        mDrawRect.set(left, top, left + dw, top + dh);
        mPaint.setColorFilter(mFilter == null ? null : mFilter.getColorFilter());
        canvas.drawBitmap(mSourceBitmap, null, mDrawRect, mPaint);
    }
}
