package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.lanritor.video.utils.ToastUtils;
import com.lanritor.video.utils.VideoEditor;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.Locale;

/**
 * 视频剪裁：保留用户设定的开始、结束之间的部分
 */
public class VideoClipActivity extends BaseActivity {
    private static final String KVideoPath = "video_path";// 视频源文件路径
    private static final int KMinSpanMs = 200;// 最短保留时长

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    private ImageView mFrameImageView;
    private TextView mSpanTextView;
    private SeekBar mStartSeekBar;
    private SeekBar mEndSeekBar;
    private String mVideoPath;
    private VideoEditor.VideoInfo mVideoInfo;

    /**
     * 启动
     *
     * @param activity  调用方Activity
     * @param videoPath 视频源文件路径
     */
    public static void actionStart(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoClipActivity.class);
        intent.putExtra(KVideoPath, videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_clip;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mFrameImageView = findViewById(R.id.iv_video_frame);
        mSpanTextView = findViewById(R.id.tv_clip_span);
        mStartSeekBar = findViewById(R.id.sb_clip_start);
        mEndSeekBar = findViewById(R.id.sb_clip_end);
    }

    @Override
    protected void initData() {
        mVideoPath = getIntent().getStringExtra(KVideoPath);
        VideoEditor.loadPreview(this, mVideoPath, 0, 720, new VideoEditor.OnPreviewListener() {
            @Override
            public void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
                mVideoInfo = info;
                mFrameImageView.setImageBitmap(frame);
                mStartSeekBar.setMax((int) info.durationMs);
                mEndSeekBar.setMax((int) info.durationMs);
                mStartSeekBar.setProgress(0);
                mEndSeekBar.setProgress((int) info.durationMs);
                updateSpan();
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
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSpan();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //预览拖到的位置
                VideoEditor.loadPreview(VideoClipActivity.this, mVideoPath, seekBar.getProgress(), 720,
                        new VideoEditor.OnPreviewListener() {
                            @Override
                            public void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
                                mFrameImageView.setImageBitmap(frame);
                            }
                        });
            }
        };
        mStartSeekBar.setOnSeekBarChangeListener(seekListener);
        mEndSeekBar.setOnSeekBarChangeListener(seekListener);
        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoInfo == null) {
                    ToastUtils.s(VideoClipActivity.this, getString(R.string.video_not_ready));
                    return;
                }
                final long startMs = mStartSeekBar.getProgress();
                final long endMs = mEndSeekBar.getProgress();
                if (endMs - startMs < KMinSpanMs) {
                    ToastUtils.s(VideoClipActivity.this, getString(R.string.video_span_too_short));
                    return;
                }
                VideoEditor.process(VideoClipActivity.this, ".mp4", EditResultPreviewActivity.KTypeVideo,
                        getString(R.string.video_title_clip), new VideoEditor.Task() {
                            @Override
                            public void run(String output, VideoEditor.OnProgressListener listener) throws Exception {
                                VideoEditor.clip(mVideoPath, output, startMs, endMs, listener);
                            }
                        });
            }
        });
    }

    /**
     * 显示开始、结束和保留时长
     */
    private void updateSpan() {
        long startMs = mStartSeekBar.getProgress();
        long endMs = mEndSeekBar.getProgress();
        mSpanTextView.setText(getString(R.string.video_span_info, VideoEditor.formatTime(startMs),
                VideoEditor.formatTime(endMs), String.format(Locale.US, "%.1f", Math.max(0, endMs - startMs) / 1000f)));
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
