package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.lanritor.video.utils.ToastUtils;
import com.lanritor.video.utils.VideoEditor;
import com.tino.tino_statusbar.StatusBarUtils;

import java.io.File;

/**
 * 视频配乐：用 AudioChooseActivity 选中的音乐（或另一视频的声音）替换视频原声
 */
public class VideoBuiltInAudioChangeActivity extends BaseActivity {
    private static final String KVideoPath = "video_path";// 视频源文件路径

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    private ImageView mFrameImageView;
    private TextView mAudioNameTextView;
    private TextView mChooseAudioTextView;
    private String mVideoPath;
    private String mAudioPath;// 选中的音乐

    /**
     * 启动
     *
     * @param activity  调用方Activity
     * @param videoPath 视频源文件路径
     */
    public static void actionStart(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoBuiltInAudioChangeActivity.class);
        intent.putExtra(KVideoPath, videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_replace_audio;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mFrameImageView = findViewById(R.id.iv_video_frame);
        mAudioNameTextView = findViewById(R.id.tv_audio_name);
        mChooseAudioTextView = findViewById(R.id.tv_choose_audio);
    }

    @Override
    protected void initData() {
        mVideoPath = getIntent().getStringExtra(KVideoPath);
        VideoEditor.loadPreview(this, mVideoPath, 0, 720, new VideoEditor.OnPreviewListener() {
            @Override
            public void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
                mFrameImageView.setImageBitmap(frame);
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
        mChooseAudioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioChooseActivity.actionStartForResult(VideoBuiltInAudioChangeActivity.this,
                        AudioChooseActivity.KChooseAudioRequestCode);
            }
        });
        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioPath == null) {
                    ToastUtils.s(VideoBuiltInAudioChangeActivity.this, getString(R.string.video_please_choose_audio));
                    return;
                }
                final String audioPath = mAudioPath;
                VideoEditor.process(VideoBuiltInAudioChangeActivity.this, ".mp4", EditResultPreviewActivity.KTypeVideo,
                        getString(R.string.video_title_replace_audio), new VideoEditor.Task() {
                            @Override
                            public void run(String output, VideoEditor.OnProgressListener listener) throws Exception {
                                VideoEditor.replaceAudio(mVideoPath, audioPath, output, listener);
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选中了音乐（AudioChooseActivity 用 KChooseAudioRequestCode 作结果码）
        if (resultCode == AudioChooseActivity.KChooseAudioRequestCode && data != null
                && data.getStringExtra(AudioChooseActivity.KChooseResult) != null) {
            mAudioPath = data.getStringExtra(AudioChooseActivity.KChooseResult);
            mAudioNameTextView.setText(new File(mAudioPath).getName());
            return;
        }
        //点击了结果预览中的保存按钮则退回主界面
        if (VideoEditor.isSaveClicked(data)) {
            finish();
        }
    }
}
