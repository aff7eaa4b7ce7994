/*
 * Lets the user choose an aspect ratio and a background colour from two radio groups, and previews
 * the first frame centred on a padded canvas of that shape. On done, VideoEditor.setBackground
 * runs with the same choices. Both radio groups and onPreview call updatePreview, which does
 * nothing until the base class has set the frame bitmap.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RadioGroup;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

import java.util.Arrays;

/**
 * 视频背景：把视频放到另一种画面比例的纯色背景上
 */
public class VideoBackgroundActivity extends VideoToolActivity {

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoBackgroundActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_background;
    }

    @Override
    protected int getPreviewSize() {
        return 480;
    }

    @Override
    protected void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
        updatePreview();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        RadioGroup.OnCheckedChangeListener changeListener = (group, checkedId) -> updatePreview();
        ((RadioGroup) findViewById(R.id.rg_ratio)).setOnCheckedChangeListener(changeListener);
        ((RadioGroup) findViewById(R.id.rg_color)).setOnCheckedChangeListener(changeListener);
    }

    @Override
    protected void onDone() {
        int[] ratio = getRatio();
        // Drop the alpha byte so the editor gets only the RGB value.
        int color = getColor() & 0xFFFFFF;
        process(R.string.video_title_background, (output, listener) -> VideoEditor.setBackground(mVideoPath, output, ratio[0], ratio[1], color, listener));
    }

    /**
     * 选中的比例，tag 形如 "9:16"
     */
    private int[] getRatio() {
        // The tag must hold two integers joined by a colon, otherwise split or parseInt throws.
        String[] parts = getCheckedTag(R.id.rg_ratio).split(":");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    /**
     * 选中的颜色，tag 形如 "#000000"
     */
    private int getColor() {
        return Color.parseColor(getCheckedTag(R.id.rg_color));
    }

    /**
     * 预览：第一帧居中放在所选比例和颜色的背景上
     */
    private void updatePreview() {
        if (mFrameBitmap == null) {
            return;
        }
        int[] ratio = getRatio();
        int w = mFrameBitmap.getWidth();
        int h = mFrameBitmap.getHeight();
        int backgroundW = w;
        int backgroundH = h;
        // The products are compared as longs to avoid overflow; a frame wider than the ratio keeps
        // its width and grows in height, otherwise it keeps its height and grows in width. For
        // example, a 640x480 frame at 9:16 gives 10240 > 4320, so the height becomes 640*16/9 =
        // 1137.
        if ((long) w * ratio[1] > (long) h * ratio[0]) {
            backgroundH = w * ratio[1] / ratio[0];
        } else {
            backgroundW = h * ratio[0] / ratio[1];
        }
        int[] pixels = new int[backgroundW * backgroundH];
        Arrays.fill(pixels, getColor());
        int[] frame = new int[w * h];
        mFrameBitmap.getPixels(frame, 0, w, 0, 0, w, h);
        // Neither offset can be negative, because the grown side is never smaller than the frame;
        // an odd remainder goes to the right or bottom.
        int left = (backgroundW - w) / 2;
        int top = (backgroundH - h) / 2;
        for (int y = 0; y < h; y++) {
            // Copy each frame row into its centred row of the canvas.
            System.arraycopy(frame, y * w, pixels, (top + y) * backgroundW + left, w);
        }
        mFrameImageView.setImageBitmap(Bitmap.createBitmap(pixels, backgroundW, backgroundH, Bitmap.Config.ARGB_8888));
    }
}
