// Replacement for the com.smit.mediaeditbase library: colour-matrix filter with 19 colour styles,
// each a real android.graphics.ColorMatrix, drawn with Canvas or applied to pixels.
package com.smit.mediaeditbase.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.smit.mediaeditbase.RenderFilter;

/**
 * 颜色矩阵滤镜
 */
public class ColorMatrixFilter extends RenderFilter {

    /**
     * 颜色风格
     */
    public enum EColorStyle {
        EStyleNone,// 原图
        EStyleHeibai,// 黑白
        EStyleHuaijiu,// 怀旧
        EStyleGete,// 哥特
        EStyleDanya,// 淡雅
        EStyleLandiao,// 蓝调
        EStyleGuangyun,// 光晕
        EStyleMenghuan,// 梦幻
        EStyleJiuhong,// 酒红
        EStyleFanhuang,// 泛黄
        EStyleHuguang,// 湖光
        EStyleHepian,// 褐片
        EStyleFugu,// 复古
        EStyleChuantong,// 传统
        EStyleJiaopian,// 胶片
        EStyleRuise,// 锐色
        EStyleQingxin,// 清新
        EStyleLangman,// 浪漫
        EStyleYese// 夜色
    }

    private EColorStyle mColorStyle = EColorStyle.EStyleNone;
    private ColorMatrix mColorMatrix = new ColorMatrix();
    private ColorMatrixColorFilter mColorFilter;

    public ColorMatrixFilter() {
    }

    public void setColorStyle(EColorStyle colorStyle) {
        mColorStyle = colorStyle == null ? EColorStyle.EStyleNone : colorStyle;
        mColorMatrix = new ColorMatrix(getMatrixArray(mColorStyle));
        mColorFilter = null;
    }

    @Override
    public ColorFilter getColorFilter() {
        if (mColorStyle == EColorStyle.EStyleNone) {
            return null;
        }
        if (mColorFilter == null) {
            mColorFilter = new ColorMatrixColorFilter(mColorMatrix);
        }
        return mColorFilter;
    }

    @Override
    public void applyToPixels(int[] pixels) {
        if (mColorStyle == EColorStyle.EStyleNone) return;
        applyMatrix(mColorMatrix.getArray(), pixels);
    }

    @Override
    public void release() {
        mColorFilter = null;
    }

    /**
     * 按ColorMatrix的定义处理非预乘ARGB像素：
     * R' = a*R + b*G + c*B + d*A + e（e 以0..255计），结果截断到0..255
     */
    public static void applyMatrix(float[] m, int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
    }

    private static int clamp(float v) {
        int i = Math.round(v);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }

    /**
     * 各风格的4x5颜色矩阵（行优先，平移量以0..255计）
     */
    public static float[] getMatrixArray(EColorStyle style) {
        switch (style) {
            case EStyleHeibai:
                return new float[]{
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0, 0, 0, 1, 0};
            case EStyleHuaijiu:
                return new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0};
            case EStyleGete:
                return new float[]{
                        1.9f, -0.3f, -0.2f, 0, -87.0f,
                        -0.2f, 1.7f, -0.1f, 0, -87.0f,
                        0.1f, -0.6f, 2.0f, 0, -87.0f,
                        0, 0, 0, 1, 0};
            case EStyleDanya:
                return new float[]{
                        0.6f, 0.3f, 0.1f, 0, 73.3f,
                        0.2f, 0.7f, 0.1f, 0, 73.3f,
                        0.2f, 0.3f, 0.4f, 0, 73.3f,
                        0, 0, 0, 1, 0};
            case EStyleLandiao:
                return new float[]{
                        0.7f, 0.1f, 0.1f, 0, -10f,
                        0.1f, 0.8f, 0.1f, 0, 5f,
                        0.1f, 0.2f, 1.2f, 0, 40f,
                        0, 0, 0, 1, 0};
            case EStyleGuangyun:
                return new float[]{
                        0.9f, 0, 0, 0, 64.9f,
                        0, 0.9f, 0, 0, 64.9f,
                        0, 0, 0.9f, 0, 64.9f,
                        0, 0, 0, 1, 0};
            case EStyleMenghuan:
                return new float[]{
                        0.8f, 0.3f, 0.1f, 0, 46.5f,
                        0.1f, 0.9f, 0, 0, 46.5f,
                        0.1f, 0.3f, 0.7f, 0, 46.5f,
                        0, 0, 0, 1, 0};
            case EStyleJiuhong:
                return new float[]{
                        1.2f, 0, 0, 0, 0,
                        0, 0.9f, 0, 0, 0,
                        0, 0, 0.8f, 0, 0,
                        0, 0, 0, 1, 0};
            case EStyleFanhuang:
                return new float[]{
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, 0,
                        0, 0, 0.5f, 0, 0,
                        0, 0, 0, 1, 0};
            case EStyleHuguang:
                return new float[]{
                        0.8f, 0.1f, 0.1f, 0, 0,
                        0.1f, 1.0f, 0.1f, 0, 10f,
                        0.1f, 0.2f, 1.1f, 0, 25f,
                        0, 0, 0, 1, 0};
            case EStyleHepian:
                return new float[]{
                        0.45f, 0.6f, 0.15f, 0, 10f,
                        0.35f, 0.5f, 0.1f, 0, 0,
                        0.25f, 0.35f, 0.08f, 0, -10f,
                        0, 0, 0, 1, 0};
            case EStyleFugu:
                return new float[]{
                        0.2f, 0.5f, 0.1f, 0, 40.8f,
                        0.2f, 0.5f, 0.1f, 0, 40.8f,
                        0.2f, 0.5f, 0.1f, 0, 40.8f,
                        0, 0, 0, 1, 0};
            case EStyleChuantong:
                return new float[]{
                        0.8f, 0.25f, 0.05f, 0, 20f,
                        0.15f, 0.75f, 0.1f, 0, 10f,
                        0.1f, 0.25f, 0.55f, 0, 0,
                        0, 0, 0, 1, 0};
            case EStyleJiaopian:
                return new float[]{
                        0.71f, 0.2f, 0, 0, 60f,
                        0, 0.94f, 0, 0, 60f,
                        0, 0, 0.62f, 0, 60f,
                        0, 0, 0, 1, 0};
            case EStyleRuise:
                return new float[]{
                        1.6f, -0.3f, -0.1f, 0, -30f,
                        -0.2f, 1.5f, -0.1f, 0, -30f,
                        -0.2f, -0.3f, 1.7f, 0, -30f,
                        0, 0, 0, 1, 0};
            case EStyleQingxin:
                return new float[]{
                        0.9f, 0, 0, 0, 10f,
                        0, 1.1f, 0, 0, 10f,
                        0, 0, 1.05f, 0, 20f,
                        0, 0, 0, 1, 0};
            case EStyleLangman:
                return new float[]{
                        1.0f, 0.1f, 0, 0, 40f,
                        0, 0.85f, 0.05f, 0, 20f,
                        0.05f, 0.05f, 0.9f, 0, 40f,
                        0, 0, 0, 1, 0};
            case EStyleYese:
                return new float[]{
                        0.8f, 0, 0, 0, -50f,
                        0, 0.9f, 0, 0, -40f,
                        0, 0, 1.1f, 0, -20f,
                        0, 0, 0, 1, 0};
            case EStyleNone:
            default:
                return new float[]{
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0};
        }
    }
}
