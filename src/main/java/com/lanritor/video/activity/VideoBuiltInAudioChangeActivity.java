/*
 * Replaces the video's sound with an audio file picked in AudioChooseActivity. A tap opens the
 * chooser, onActivityResult stores the returned path and shows its file name, and onDone refuses
 * to run until a path exists, then calls VideoEditor.replaceAudio through the base class's
 * process.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanritor.video.R;
import com.lanritor.video.utils.ToastUtils;
import com.lanritor.video.utils.VideoEditor;

import java.io.File;

/**
 * 视频配乐：用 AudioChooseActivity 选中的音乐（或另一视频的声音）替换视频原声
 */
public class VideoBuiltInAudioChangeActivity extends VideoToolActivity {
    /**
     * Null until a chooser result arrives, which blocks onDone.
     */
    private String mAudioPath;// 选中的音乐

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoBuiltInAudioChangeActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_replace_audio;
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        findViewById(R.id.tv_choose_audio).setOnClickListener(v -> AudioChooseActivity.actionStartForResult(this,
                AudioChooseActivity.KChooseAudioRequestCode));
    }

    @Override
    protected void onDone() {
        if (mAudioPath == null) {
            ToastUtils.s(this, getString(R.string.video_please_choose_audio));
            return;
        }
        // Copy into a local so the lambda uses the path chosen when done was pressed, even if the
        // field changes later.
        String audioPath = mAudioPath;
        process(R.string.video_title_replace_audio, (output, listener) -> VideoEditor.replaceAudio(mVideoPath, audioPath, output, listener));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选中了音乐（AudioChooseActivity 用 KChooseAudioRequestCode 作结果码）
        if (resultCode == AudioChooseActivity.KChooseAudioRequestCode && data != null
                && data.getStringExtra(AudioChooseActivity.KChooseResult) != null) {
            mAudioPath = data.getStringExtra(AudioChooseActivity.KChooseResult);
            ((TextView) findViewById(R.id.tv_audio_name)).setText(new File(mAudioPath).getName());
        }
    }
}
