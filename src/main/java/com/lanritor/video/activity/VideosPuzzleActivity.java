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
import com.lanritor.video.utils.VideoEditor;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频拼图：2~4 个视频同时播放，2 个左右并排，3~4 个排成田字格
 */
public class VideosPuzzleActivity extends BaseActivity {
    private static final String KVideoPaths = "video_paths";// 视频源文件路径列表

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    private ImageView[] mFrameImageViews;
    private TextView mInfoTextView;
    private final List<String> mVideoPaths = new ArrayList<>();

    /**
     * 启动
     *
     * @param activity 调用方Activity
     * @param paths    视频源文件路径（2~4 个，按格子顺序）
     */
    public static void actionStart(Activity activity, ArrayList<CharSequence> paths) {
        Intent intent = new Intent(activity, VideosPuzzleActivity.class);
        intent.putCharSequenceArrayListExtra(KVideoPaths, paths);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_puzzle;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mFrameImageViews = new ImageView[]{findViewById(R.id.iv_video_1), findViewById(R.id.iv_video_2),
                findViewById(R.id.iv_video_3), findViewById(R.id.iv_video_4)};
        mInfoTextView = findViewById(R.id.tv_video_info);
    }

    @Override
    protected void initData() {
        ArrayList<CharSequence> paths = getIntent().getCharSequenceArrayListExtra(KVideoPaths);
        if (paths != null) {
            for (CharSequence path : paths) {
                mVideoPaths.add(path.toString());
            }
        }
        mInfoTextView.setText(getString(R.string.video_count_info, mVideoPaths.size()));
        for (int i = 0; i < mVideoPaths.size() && i < mFrameImageViews.length; i++) {
            final ImageView frameImageView = mFrameImageViews[i];
            frameImageView.setVisibility(View.VISIBLE);
            VideoEditor.loadPreview(this, mVideoPaths.get(i), 0, 360, new VideoEditor.OnPreviewListener() {
                @Override
                public void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
                    frameImageView.setImageBitmap(frame);
                }
            });
        }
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
                VideoEditor.process(VideosPuzzleActivity.this, ".mp4", EditResultPreviewActivity.KTypeVideo,
                        getString(R.string.video_title_puzzle), new VideoEditor.Task() {
                            @Override
                            public void run(String output, VideoEditor.OnProgressListener listener) throws Exception {
                                VideoEditor.puzzle(mVideoPaths, output, listener);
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
