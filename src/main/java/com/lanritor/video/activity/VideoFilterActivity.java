/*
 * Filter tool: builds one text button per style name and remembers the chosen index. It redraws
 * the preview frame through the matching ColorMatrixFilter matrix whenever the choice changes or
 * the first frame arrives. On done, the same matrix goes to VideoEditor.applyColorMatrix, so the
 * preview and the output share one matrix source.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.video.R;
import com.lanritor.video.utils.Utils;
import com.lanritor.video.utils.VideoEditor;
import com.smit.mediaeditbase.filter.ColorMatrixFilter;

/**
 * 视频滤镜：给整段视频加上一种颜色风格（与图片滤镜相同的 19 种 ColorMatrixFilter 风格）
 */
public class VideoFilterActivity extends VideoToolActivity {
    private LinearLayout mStylesLinearLayout;
    /**
     * Index into EColorStyle.values(). It starts at 0 and is only set from a button's captured
     * loop index, so it stays within both the names and the enum.
     */
    private int mCurrentStyleIndex;// 当前选中的风格序号（EColorStyle 的序号）

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoFilterActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_filter;
    }

    @Override
    protected void initView() {
        super.initView();
        mStylesLinearLayout = findViewById(R.id.ll_filter_styles);
        //风格列表：每种风格一个文字按钮
        String[] names = getResources().getStringArray(R.array.video_filter_styles);
        int padding = Utils.dip2px(this, 12);
        // The loop stops at the shorter of the name array and the enum, so every button index maps
        // to an existing style.
        for (int i = 0; i < names.length && i < ColorMatrixFilter.EColorStyle.values().length; i++) {
            final int index = i;
            TextView styleTextView = new TextView(this);
            styleTextView.setText(names[i]);
            styleTextView.setTextSize(14);
            styleTextView.setGravity(Gravity.CENTER);
            styleTextView.setPadding(padding, padding / 2, padding, padding / 2);
            // Each listener captures its own final copy of the loop index.
            styleTextView.setOnClickListener(v -> {
                mCurrentStyleIndex = index;
                updateStyles();
            });
            mStylesLinearLayout.addView(styleTextView);
        }
        updateStyles();
    }

    @Override
    protected void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
        // Does not call super, so the info text is not set here and the raw frame is not shown.
        // updateStyles draws the filtered frame from mFrameBitmap, which initData stores before
        // calling this.
        updateStyles();
    }

    @Override
    protected void onDone() {
        // The matrix is read when done is tapped, and the task lambda captures that array. Later
        // style clicks do not change a job that has already been handed over.
        float[] matrix = getMatrix();
        process(R.string.video_title_filter, (output, listener) -> VideoEditor.applyColorMatrix(mVideoPath, output, matrix, listener));
    }

    private float[] getMatrix() {
        return ColorMatrixFilter.getMatrixArray(ColorMatrixFilter.EColorStyle.values()[mCurrentStyleIndex]);
    }

    /**
     * 标出选中的风格，并把它用到预览帧上
     */
    private void updateStyles() {
        for (int i = 0; i < mStylesLinearLayout.getChildCount(); i++) {
            TextView styleTextView = (TextView) mStylesLinearLayout.getChildAt(i);
            styleTextView.setSelected(i == mCurrentStyleIndex);
            styleTextView.setTextColor(i == mCurrentStyleIndex ? 0xFF8B5AFF : 0xFF333333);
        }
        // Until the first frame is loaded, only the button highlight changes.
        if (mFrameBitmap == null) {
            return;
        }
        int w = mFrameBitmap.getWidth();
        int h = mFrameBitmap.getHeight();
        // Filters a fresh copy of the pixels, so mFrameBitmap stays the unfiltered original.
        // Switching styles never stacks two filters.
        int[] pixels = new int[w * h];
        mFrameBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        ColorMatrixFilter.applyMatrix(getMatrix(), pixels);
        mFrameImageView.setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
    }
}
