/*
 * Speed tool: the checked option in rg_speed carries the factor as its tag.
 * VideoEditor.changeSpeed receives that factor together with the source and output paths.
 */
package com.lanritor.video.activity;

import android.app.Activity;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

/**
 * 视频变速：0.5x~2x，声音随之变速（音调不变）
 */
public class VideoSpeedActivity extends VideoToolActivity {

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoSpeedActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_speed;
    }

    @Override
    protected void onDone() {
        // The tag string is parsed as a double; for example, "0.5" gives 0.5.
        double value = Double.parseDouble(getCheckedTag(R.id.rg_speed));
        process(R.string.video_title_speed, (output, listener) -> VideoEditor.changeSpeed(mVideoPath, output, value, listener));
    }
}
