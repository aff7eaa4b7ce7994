/*
 * Audio extraction tool. It calls VideoEditor.process directly instead of the base helper, so the
 * output gets the .m4a extension and the audio result type.
 */
package com.lanritor.video.activity;

import android.app.Activity;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

/**
 * 音频提取：把视频的声音提取为 m4a 音频文件
 */
public class VideoToAudioPickerActivity extends VideoToolActivity {

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoToAudioPickerActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_to_audio;
    }

    @Override
    protected void onDone() {
        // The title is resolved to text here, because VideoEditor.process takes a string, not a
        // resource id.
        VideoEditor.process(this, ".m4a", EditResultPreviewActivity.KTypeAudio, getString(R.string.video_title_extract_audio),
                (output, listener) -> VideoEditor.extractAudio(mVideoPath, output, listener));
    }
}
