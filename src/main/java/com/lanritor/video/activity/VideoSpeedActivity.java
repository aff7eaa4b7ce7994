package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

/**
 * 视频变速：0.5x~2x，声音随之变速（音调不变）
 */
public class VideoSpeedActivity extends BaseActivity {
    private static final String KVideoPath = "video_path";// 视频源文件路径

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    private ImageView mFrameImageView;
    private TextView mInfoTextView;
    private RadioGroup mSpeedRadioGroup;
    private String mVideoPath;

    /**
     * 启动
     *
     * @param activity  调用方Activity
     * @param videoPath 视频源文件路径
     */
    public static void actionStart(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoSpeedActivity.class);
        intent.putExtra(KVideoPath, videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_speed;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mFrameImageView = findViewById(R.id.iv_video_frame);
        mInfoTextView = findViewById(R.id.tv_video_info);
        mSpeedRadioGroup = findViewById(R.id.rg_speed);
    }

    @Override
    protected void initData() {
        mVideoPath = getIntent().getStringExtra(KVideoPath);
        VideoEditor.loadPreview(this, mVideoPath, 0, 720, new VideoEditor.OnPreviewListener() {
            @Override
            public void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
                mFrameImageView.setImageBitmap(frame);
                mInfoTextView.setText(getString(R.string.video_info, VideoEditor.formatTime(info.durationMs), info.width, info.height));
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
                //选中按钮的 tag 即参数
                RadioButton checked = findViewById(mSpeedRadioGroup.getCheckedRadioButtonId());
                final double value = Double.parseDouble((String) checked.getTag());
                VideoEditor.process(VideoSpeedActivity.this, ".mp4", EditResultPreviewActivity.KTypeVideo,
                        getString(R.string.video_title_speed), new VideoEditor.Task() {
                            @Override
                            public void run(String output, VideoEditor.OnProgressListener listener) throws Exception {
                                VideoEditor.changeSpeed(mVideoPath, output, value, listener);
                            }
                        });
            }
        });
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
