/*
 * Reverse tool: it has no extra options. On done, it passes the source path to VideoEditor.reverse
 * through the shared mp4 processing helper.
 */
package com.lanritor.video.activity;

import android.app.Activity;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

/**
 * 视频倒放：画面和声音都倒过来播放
 */
public class VideoReverseActivity extends VideoToolActivity {

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoReverseActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_reverse;
    }

    @Override
    protected void onDone() {
        process(R.string.video_title_reverse, (output, listener) -> VideoEditor.reverse(mVideoPath, output, listener));
    }
}
