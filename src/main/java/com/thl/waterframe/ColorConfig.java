/*
 * Holds three static palettes filled once by a static initializer when the class is first loaded:
 * two lists of packed ARGB color ints and one list of font file paths. Callers read them by index,
 * so the order of the add calls below fixes what each index means.
 */
package com.thl.waterframe;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理接口的颜色
 */
public class ColorConfig {
    /**
     * Fourteen opaque colors, with white at index 0; Color.rgb always sets alpha to 255.
     */
    public static List<Integer> colorColors = new ArrayList<>();
    /**
     * Nine opaque colors, with white at index 0 and black at index 1.
     */
    public static List<Integer> colorColors1 = new ArrayList<>();
    /**
     * Four font file paths under a fonts/ directory, indexed in the order they are added below.
     */
    public static List<String> textStyles = new ArrayList<>();

    static {
        textStyles.add("fonts/站酷小薇LOGO体.otf");
        textStyles.add("fonts/站酷庆科黄油体.ttf");
        textStyles.add("fonts/站酷文艺体.ttf");
        textStyles.add("fonts/站酷酷黑体.ttf");
        colorColors1.add(Color.rgb(255, 255, 255));
        colorColors1.add(Color.rgb(0, 0, 0));
        colorColors1.add(Color.rgb(252, 141, 141));
        colorColors1.add(Color.rgb(254, 252, 69));
        colorColors1.add(Color.rgb(162, 119, 248));
        colorColors1.add(Color.rgb(116, 240, 148));
        colorColors1.add(Color.rgb(255, 166, 79));
        colorColors1.add(Color.rgb(255, 51, 51));
        colorColors1.add(Color.rgb(253, 169, 196));
        colorColors.add(Color.rgb(255, 255, 255));
        colorColors.add(Color.rgb(43, 43, 43));
        colorColors.add(Color.rgb(102, 102, 102));
        colorColors.add(Color.rgb(153, 153, 153));
        colorColors.add(Color.rgb(255, 188, 6));
        colorColors.add(Color.rgb(255, 117, 0));
        colorColors.add(Color.rgb(255, 115, 138));
        colorColors.add(Color.rgb(64, 152, 255));
        colorColors.add(Color.rgb(144, 255, 160));
        colorColors.add(Color.rgb(5, 211, 128));
        colorColors.add(Color.rgb(64, 176, 255));
        colorColors.add(Color.rgb(119, 102, 231));
        colorColors.add(Color.rgb(251, 151, 255));
        colorColors.add(Color.rgb(174, 134, 255));
    }
}
