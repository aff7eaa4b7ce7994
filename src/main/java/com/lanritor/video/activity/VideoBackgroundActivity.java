package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.Arrays;

/**
 * 视频背景：把视频放到另一种画面比例的纯色背景上
 */
public class VideoBackgroundActivity extends BaseActivity {
    private static final String KVideoPath = "video_path";// 视频源文件路径

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    private ImageView mFrameImageView;
    private RadioGroup mRatioRadioGroup;
    private RadioGroup mColorRadioGroup;
    private String mVideoPath;
    private Bitmap mFrameBitmap;// 第一帧

    /**
     * 启动
     *
     * @param activity  调用方Activity
     * @param videoPath 视频源文件路径
     */
    public static void actionStart(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoBackgroundActivity.class);
        intent.putExtra(KVideoPath, videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_background;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mFrameImageView = findViewById(R.id.iv_video_frame);
        mRatioRadioGroup = findViewById(R.id.rg_ratio);
        mColorRadioGroup = findViewById(R.id.rg_color);
    }

    @Override
    protected void initData() {
        mVideoPath = getIntent().getStringExtra(KVideoPath);
        VideoEditor.loadPreview(this, mVideoPath, 0, 480, new VideoEditor.OnPreviewListener() {
            @Override
            public void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
                mFrameBitmap = frame;
                updatePreview();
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
        RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updatePreview();
            }
        };
        mRatioRadioGroup.setOnCheckedChangeListener(changeListener);
        mColorRadioGroup.setOnCheckedChangeListener(changeListener);
        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int[] ratio = getRatio();
                final int color = getColor() & 0xFFFFFF;
                VideoEditor.process(VideoBackgroundActivity.this, ".mp4", EditResultPreviewActivity.KTypeVideo,
                        getString(R.string.video_title_background), new VideoEditor.Task() {
                            @Override
                            public void run(String output, VideoEditor.OnProgressListener listener) throws Exception {
                                VideoEditor.setBackground(mVideoPath, output, ratio[0], ratio[1], color, listener);
                            }
                        });
            }
        });
    }

    /**
     * 选中的比例，tag 形如 "9:16"
     */
    private int[] getRatio() {
        RadioButton checked = findViewById(mRatioRadioGroup.getCheckedRadioButtonId());
        String[] parts = ((String) checked.getTag()).split(":");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    /**
     * 选中的颜色，tag 形如 "#000000"
     */
    private int getColor() {
        RadioButton checked = findViewById(mColorRadioGroup.getCheckedRadioButtonId());
        return Color.parseColor((String) checked.getTag());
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
        if ((long) w * ratio[1] > (long) h * ratio[0]) {
            backgroundH = w * ratio[1] / ratio[0];
        } else {
            backgroundW = h * ratio[0] / ratio[1];
        }
        int[] pixels = new int[backgroundW * backgroundH];
        Arrays.fill(pixels, getColor());
        int[] frame = new int[w * h];
        mFrameBitmap.getPixels(frame, 0, w, 0, 0, w, h);
        int left = (backgroundW - w) / 2;
        int top = (backgroundH - h) / 2;
        for (int y = 0; y < h; y++) {
            System.arraycopy(frame, y * w, pixels, (top + y) * backgroundW + left, w);
        }
        mFrameImageView.setImageBitmap(Bitmap.createBitmap(pixels, backgroundW, backgroundH, Bitmap.Config.ARGB_8888));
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
