/*
 * Voice change tool: the checked option in rg_voice carries a number as its tag.
 * VideoEditor.changeVoice receives that number together with the source and output paths.
 */
package com.lanritor.video.activity;

import android.app.Activity;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

/**
 * 视频变声：按预设改变音调（萝莉、女声、男声、大叔），时长不变
 */
public class VideoVoiceChangeActivity extends VideoToolActivity {

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoVoiceChangeActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_voice_change;
    }

    @Override
    protected void onDone() {
        // The tag string is parsed as a double; for example, "1.5" gives 1.5.
        double value = Double.parseDouble(getCheckedTag(R.id.rg_voice));
        process(R.string.video_title_voice_change, (output, listener) -> VideoEditor.changeVoice(mVideoPath, output, value, listener));
    }
}
