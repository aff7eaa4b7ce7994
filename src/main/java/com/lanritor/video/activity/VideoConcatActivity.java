/*
 * Join tool for several videos. The base class's loadPreviews shows each video's first frame, and
 * this class adds up their durations in the info line. On done, VideoEditor.concat joins the whole
 * path list in order.
 */
package com.lanritor.video.activity;

import android.app.Activity;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

import java.util.ArrayList;

/**
 * 视频拼接：2~4 个视频首尾相接，画面大小统一为第一个视频的大小
 */
public class VideoConcatActivity extends VideoToolActivity {
    /**
     * Running total of the durations reported so far. Each preview callback adds one video's
     * length.
     */
    private long mTotalDurationMs;

    public static void actionStart(Activity activity, ArrayList<CharSequence> paths) {
        start(activity, VideoConcatActivity.class, paths);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_concat;
    }

    @Override
    protected void initData() {
        // Replaces the base initData, so no single path is read. Each preview that loads adds its
        // duration; for example, 3000 ms then 5000 ms shows 8000 ms after the second.
        loadPreviews((info, frame) -> {
            mTotalDurationMs += info.durationMs;
            mInfoTextView.setText(getString(R.string.video_count_info, mVideoPaths.size())
                    + "　" + VideoEditor.formatTime(mTotalDurationMs));
        });
    }

    @Override
    protected void onDone() {
        process(R.string.video_title_concat, (output, listener) -> VideoEditor.concat(mVideoPaths, output, listener));
    }
}
