// Replacement for the com.smit.mediaeditbase library: offscreen renderer. The draw listener paints
// onto a Canvas of the given size, then the filter is applied to the pixels (CPU, no GL).
package com.smit.mediaeditbase.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.smit.mediaeditbase.RenderFilter;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 图片滤镜绘制工具
 */
public class ImageFilterTool {
    private final int mWidth;
    private final int mHeight;
    private OnDrawListener mOnDrawListener;
    private RenderFilter mFilter;
    private Bitmap mRenderBitmap;// 绘制结果
    private final ReentrantLock mContextLock = new ReentrantLock();

    public ImageFilterTool(int width, int height) {
        mWidth = Math.max(1, width);
        mHeight = Math.max(1, height);
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        mOnDrawListener = onDrawListener;
    }

    public void setFilter(RenderFilter filter) {
        mFilter = filter;
    }

    /**
     * 占用绘制上下文（与unlockCurrentContext成对调用）
     */
    public void lockCurrentContext() {
        mContextLock.lock();
    }

    public void unlockCurrentContext() {
        if (mContextLock.isHeldByCurrentThread()) {
            mContextLock.unlock();
        }
    }

    /**
     * 执行一次绘制：回调绘制内容，再叠加滤镜
     */
    public void invalidate() {
        mContextLock.lock();
        try {
            if (mRenderBitmap == null || mRenderBitmap.isRecycled()) {
                mRenderBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            } else {
                mRenderBitmap.eraseColor(0);
            }
            if (mOnDrawListener != null) {
                Canvas canvas = new Canvas(mRenderBitmap);
                mOnDrawListener.onDraw(canvas);
            }
            if (mFilter != null) {
                int[] pixels = new int[mWidth * mHeight];
                mRenderBitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
                mFilter.applyToPixels(pixels);
                mRenderBitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
            }
        } finally {
            mContextLock.unlock();
        }
    }

    /**
     * 取出最近一次绘制的结果
     *
     * @param reuseBitmap 可复用的同尺寸Bitmap，为null时返回新的Bitmap
     * @return 结果图片（副本），未绘制过时为null
     */
    public Bitmap getImage(Bitmap reuseBitmap) {
        if (mRenderBitmap == null || mRenderBitmap.isRecycled()) {
            return null;
        }
        if (reuseBitmap != null && reuseBitmap.isMutable() && !reuseBitmap.isRecycled()
                && reuseBitmap.getWidth() == mWidth && reuseBitmap.getHeight() == mHeight) {
            int[] pixels = new int[mWidth * mHeight];
            mRenderBitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
            reuseBitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
            return reuseBitmap;
        }
        return mRenderBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
        if (mRenderBitmap != null) {
            mRenderBitmap.recycle();
            mRenderBitmap = null;
        }
        mOnDrawListener = null;
        mFilter = null;
    }

    /**
     * 绘制内容回调
     */
    public interface OnDrawListener {
        boolean onDraw(Canvas canvas);
    }
}
