/*
 * GIF tool: the shared span bars are capped at KMaxSpanMs. The chosen range goes to
 * VideoEditor.toGif with the longest-side and frame-rate limits below, and the result is written
 * as a .gif with the GIF result type.
 */
package com.lanritor.video.activity;

import android.app.Activity;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

/**
 * 视频转GIF：把设定的一段（最长 10 秒）做成 GIF 动图
 */
public class VideoToGifActivity extends VideoToolActivity {
    private static final int KMaxSpanMs = 10000;// 最长时长
    private static final int KGifMaxSide = 320;// GIF 最长边
    private static final int KGifFrameRate = 10;// GIF 帧率

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoToGifActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_gif;
    }

    @Override
    protected void initView() {
        super.initView();
        // With a 10000 ms cap, dragging one bar more than that away from the other pulls the other
        // along. When the first frame arrives, the bars preselect at most the opening 10 s.
        initSpan(R.id.tv_gif_span, R.id.sb_gif_start, R.id.sb_gif_end, KMaxSpanMs);
    }

    @Override
    protected void onDone() {
        long[] span = getSpan();
        if (span != null) {
            // Bypasses the base process helper, which always writes .mp4.
            VideoEditor.process(this, ".gif", EditResultPreviewActivity.KTypeGif, getString(R.string.video_title_gif),
                    (output, listener) -> VideoEditor.toGif(mVideoPath, output, span[0], span[1], KGifMaxSide, KGifFrameRate, listener));
        }
    }
}
