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
 * 视频变声：按预设改变音调（萝莉、女声、男声、大叔），时长不变
 */
public class VideoVoiceChangeActivity extends BaseActivity {
    private static final String KVideoPath = "video_path";// 视频源文件路径

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    private ImageView mFrameImageView;
    private TextView mInfoTextView;
    private RadioGroup mVoiceRadioGroup;
    private String mVideoPath;

    /**
     * 启动
     *
     * @param activity  调用方Activity
     * @param videoPath 视频源文件路径
     */
    public static void actionStart(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoVoiceChangeActivity.class);
        intent.putExtra(KVideoPath, videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_voice_change;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mFrameImageView = findViewById(R.id.iv_video_frame);
        mInfoTextView = findViewById(R.id.tv_video_info);
        mVoiceRadioGroup = findViewById(R.id.rg_voice);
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
                RadioButton checked = findViewById(mVoiceRadioGroup.getCheckedRadioButtonId());
                final double value = Double.parseDouble((String) checked.getTag());
                VideoEditor.process(VideoVoiceChangeActivity.this, ".mp4", EditResultPreviewActivity.KTypeVideo,
                        getString(R.string.video_title_voice_change), new VideoEditor.Task() {
                            @Override
                            public void run(String output, VideoEditor.OnProgressListener listener) throws Exception {
                                VideoEditor.changeVoice(mVideoPath, output, value, listener);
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
