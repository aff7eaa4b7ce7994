/*
 * Clip tool: the user picks a start and an end with the shared span bars. On done, that range is
 * cut out as an mp4 through VideoEditor.clip.
 */
package com.lanritor.video.activity;

import android.app.Activity;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

/**
 * 视频剪裁：保留用户设定的开始、结束之间的部分
 */
public class VideoClipActivity extends VideoToolActivity {

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoClipActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_clip;
    }

    @Override
    protected void initView() {
        super.initView();
        // With Integer.MAX_VALUE as the cap, dragging one bar never pulls the other along. Any
        // range of at least the base class minimum is accepted.
        initSpan(R.id.tv_clip_span, R.id.sb_clip_start, R.id.sb_clip_end, Integer.MAX_VALUE);
    }

    @Override
    protected void onDone() {
        long[] span = getSpan();
        // getSpan shows its own toast and returns null while the video is still loading or the
        // range is out of bounds. In that case nothing is started.
        if (span != null) {
            process(R.string.video_title_clip, (output, listener) -> VideoEditor.clip(mVideoPath, output, span[0], span[1], listener));
        }
    }
}
