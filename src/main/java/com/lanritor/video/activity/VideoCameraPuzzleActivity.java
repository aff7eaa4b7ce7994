/*
 * Duet tool: shows a camera frame next to the video preview. When the user taps done, it passes
 * the video path and the camera's getFrame method to VideoEditor.duet. The same CameraFrameSource
 * serves both the live preview and the output job.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanritor.video.R;
import com.lanritor.video.utils.VideoEditor;

import device.camera.CameraFrameSource;

/**
 * 合拍模式：视频在左，相机拍的画面在右，拍满视频的时长
 */
public class VideoCameraPuzzleActivity extends VideoToolActivity {
    private final CameraFrameSource mCamera = new CameraFrameSource();// 相机画面

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoCameraPuzzleActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_camera_puzzle;
    }

    @Override
    protected int getPreviewSize() {
        // Preview frames here load at 480 instead of the base class's 720. The camera frame below
        // takes the same size.
        return 480;
    }

    @Override
    protected void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
        super.onPreview(info, frame);
        //相机取景：与视频帧同样大小
        int w = frame.getWidth();
        int h = frame.getHeight();
        // The super call has already shown the video frame. The camera frame then fills an ARGB
        // int array of exactly w*h entries; for example, a 480x270 frame needs 129,600 ints.
        int[] pixels = new int[w * h];
        mCamera.getFrame(pixels, w, h, 0);
        ((ImageView) findViewById(R.id.iv_camera_frame)).setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
    }

    @Override
    protected void onDone() {
        // mCamera::getFrame is passed as a method reference, so the editor pulls its own camera
        // frames while processing. It does not use the preview bitmap.
        process(R.string.video_title_camera_puzzle, (output, listener) -> VideoEditor.duet(mVideoPath, mCamera::getFrame, output, listener));
    }
}
