// Replacement for the com.smit.mediaeditbase library: base type of the filters, applied with Canvas
// (a ColorFilter for on-screen drawing) and on pixels (for rendering into files). No GPU.
package com.smit.mediaeditbase;

import android.graphics.ColorFilter;

/**
 * 滤镜基类
 */
public abstract class RenderFilter {

    /**
     * @return 绘制时使用的颜色滤镜，null表示原样绘制
     */
    public abstract ColorFilter getColorFilter();

    /**
     * 处理像素（非预乘ARGB），结果写回数组
     */
    public abstract void applyToPixels(int[] pixels);

    /**
     * 释放缓存的资源；释放后仍可再次使用
     */
    public void release() {
    }
}
