/*
 * Combines the selected videos into one output through VideoEditor.puzzle when the user confirms.
 * mVideoPaths comes from the path list given to actionStart.
 */
package com.lanritor.video.activity;

import android.app.Activity;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

import java.util.ArrayList;

/**
 * 视频拼图：2~4 个视频同时播放，2 个左右并排，3~4 个排成田字格
 */
public class VideosPuzzleActivity extends VideoToolActivity {

    public static void actionStart(Activity activity, ArrayList<CharSequence> paths) {
        start(activity, VideosPuzzleActivity.class, paths);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_puzzle;
    }

    @Override
    protected void initData() {
        // The callback ignores each info and frame it receives; previews are loaded with no extra
        // handling.
        loadPreviews((info, frame) -> {
        });
    }

    @Override
    protected void onDone() {
        process(R.string.video_title_puzzle, (output, listener) -> VideoEditor.puzzle(mVideoPaths, output, listener));
    }
}
