package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.lanritor.video.utils.Utils;
import com.lanritor.video.utils.VideoEditor;
import com.smit.mediaeditbase.filter.ColorMatrixFilter;
import com.tino.tino_statusbar.StatusBarUtils;

/**
 * 视频滤镜：给整段视频加上一种颜色风格（与图片滤镜相同的 19 种 ColorMatrixFilter 风格）
 */
public class VideoFilterActivity extends BaseActivity {
    private static final String KVideoPath = "video_path";// 视频源文件路径

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    private ImageView mFrameImageView;
    private LinearLayout mStylesLinearLayout;
    private String mVideoPath;
    private Bitmap mFrameBitmap;// 第一帧
    private int mCurrentStyleIndex;// 当前选中的风格序号（EColorStyle 的序号）

    /**
     * 启动
     *
     * @param activity  调用方Activity
     * @param videoPath 视频源文件路径
     */
    public static void actionStart(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoFilterActivity.class);
        intent.putExtra(KVideoPath, videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_filter;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mFrameImageView = findViewById(R.id.iv_video_frame);
        mStylesLinearLayout = findViewById(R.id.ll_filter_styles);
        //风格列表：每种风格一个文字按钮
        String[] names = getResources().getStringArray(R.array.video_filter_styles);
        int padding = Utils.dip2px(this, 12);
        for (int i = 0; i < names.length && i < ColorMatrixFilter.EColorStyle.values().length; i++) {
            final int index = i;
            TextView styleTextView = new TextView(this);
            styleTextView.setText(names[i]);
            styleTextView.setTextSize(14);
            styleTextView.setGravity(Gravity.CENTER);
            styleTextView.setPadding(padding, padding / 2, padding, padding / 2);
            styleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentStyleIndex = index;
                    updateStyles();
                }
            });
            mStylesLinearLayout.addView(styleTextView);
        }
    }

    @Override
    protected void initData() {
        mVideoPath = getIntent().getStringExtra(KVideoPath);
        updateStyles();
        VideoEditor.loadPreview(this, mVideoPath, 0, 720, new VideoEditor.OnPreviewListener() {
            @Override
            public void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
                mFrameBitmap = frame;
                updateStyles();
            }
        });
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final float[] matrix = ColorMatrixFilter.getMatrixArray(ColorMatrixFilter.EColorStyle.values()[mCurrentStyleIndex]);
                VideoEditor.process(VideoFilterActivity.this, ".mp4", EditResultPreviewActivity.KTypeVideo,
                        getString(R.string.video_title_filter), new VideoEditor.Task() {
                            @Override
                            public void run(String output, VideoEditor.OnProgressListener listener) throws Exception {
                                VideoEditor.applyColorMatrix(mVideoPath, output, matrix, listener);
                            }
                        });
            }
        });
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
        if (mFrameBitmap == null) {
            return;
        }
        int w = mFrameBitmap.getWidth();
        int h = mFrameBitmap.getHeight();
        int[] pixels = new int[w * h];
        mFrameBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        ColorMatrixFilter.applyMatrix(ColorMatrixFilter.getMatrixArray(
                ColorMatrixFilter.EColorStyle.values()[mCurrentStyleIndex]), pixels);
        mFrameImageView.setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //点击了结果预览中的保存按钮则退回主界面
        if (VideoEditor.isSaveClicked(data)) {
            finish();
        }
    }
}
