/*
 * Lets the user drag out a rectangle over a video frame and exports the video with that region
 * erased. onPreview shows the frame and, on its first layout, sets a default box. The touch
 * listener rebuilds mBoxRect from the press point and the current finger position, and showBox
 * mirrors it onto mBoxView. onDone converts the box from mFrameFrameLayout screen pixels to video
 * pixels and passes it to VideoEditor.eraseRegion through process.
 */
package com.lanritor.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanritor.video.R;
import com.lanritor.video.utils.ToastUtils;
import com.lanritor.video.utils.Utils;
import com.lanritor.video.utils.VideoEditor;

/**
 * 视频去水印：用户在画面上拖出一个框，框内的内容用四周的像素填补并模糊
 */
public class VideoWaterMarkEraseActivity extends VideoToolActivity {
    private FrameLayout mFrameFrameLayout;
    private View mBoxView;
    /**
     * Screen pixels in the same space as getImageRect; null until the first preview layout.
     */
    private RectF mBoxRect;// 框在 mFrameFrameLayout 中的位置
    /**
     * mDownX and mDownY hold the corner fixed at ACTION_DOWN, which every later move or lift pairs
     * with the finger position.
     */
    private float mDownX;
    private float mDownY;

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoWaterMarkEraseActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_mark_erase;
    }

    @Override
    protected void initView() {
        super.initView();
        mFrameFrameLayout = findViewById(R.id.fl_video_frame);
        mBoxView = findViewById(R.id.v_erase_box);
        GradientDrawable boxDrawable = new GradientDrawable();
        boxDrawable.setColor(0x33FF4D4F);
        // Translucent red fill with a 2dp solid red border, so the covered content stays visible.
        boxDrawable.setStroke(Utils.dip2px(this, 2), 0xFFFF4D4F);
        mBoxView.setBackground(boxDrawable);
    }

    @Override
    protected void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
        mFrameImageView.setImageBitmap(frame);
        //默认框住画面中间四分之一
        mFrameFrameLayout.post(() -> {
            RectF image = getImageRect();
            // A half-width, half-height box centred on the image. Example: an 800x450 image at
            // (0,100) gives (200,212.5)-(600,437.5). It is set only once, so a box the user drew
            // is kept.
            if (mBoxRect == null && image != null) {
                mBoxRect = new RectF(image.centerX() - image.width() / 4, image.centerY() - image.height() / 4,
                        image.centerX() + image.width() / 4, image.centerY() + image.height() / 4);
                showBox();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        super.initEvent();
        //拖动画出框：按下处为一角，手指所在处为对角
        mFrameFrameLayout.setOnTouchListener((v, event) -> {
            RectF image = getImageRect();
            if (image == null) {
                // Returning false before a frame is shown leaves the touch unconsumed.
                return false;
            }
            PointF p = getPointIn(image, event);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = p.x;
                mDownY = p.y;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                    || event.getActionMasked() == MotionEvent.ACTION_UP) {
                // min and max normalise the corners, so dragging in any direction gives a valid
                // rectangle.
                RectF box = new RectF(Math.min(mDownX, p.x), Math.min(mDownY, p.y), Math.max(mDownX, p.x), Math.max(mDownY, p.y));
                int minSize = Utils.dip2px(this, 10);
                // Boxes under 10dp on either side are ignored and the previous box stays, so a
                // plain tap does not collapse the selection.
                if (box.width() >= minSize && box.height() >= minSize) {
                    mBoxRect = box;
                    showBox();
                }
            }
            return true;
        });
    }

    @Override
    protected void onDone() {
        RectF image = getImageRect();
        if (mVideoInfo == null || image == null) {
            ToastUtils.s(this, getString(R.string.video_not_ready));
            return;
        }
        if (mBoxRect == null) {
            ToastUtils.s(this, getString(R.string.video_erase_hint));
            return;
        }
        //框换算成视频像素
        float scale = mVideoInfo.width / image.width();
        int x = Math.round((mBoxRect.left - image.left) * scale);
        int y = Math.round((mBoxRect.top - image.top) * scale);
        int w = Math.round(mBoxRect.width() * scale);
        int h = Math.round(mBoxRect.height() * scale);
        process(R.string.video_title_mark_erase, (output, listener) -> VideoEditor.eraseRegion(mVideoPath, output, x, y, w, h, listener));
    }

    private void showBox() {
        // Size and margins copy mBoxRect exactly into the FrameLayout, in the same space the
        // touches used.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(mBoxRect.width()), Math.round(mBoxRect.height()));
        params.leftMargin = Math.round(mBoxRect.left);
        params.topMargin = Math.round(mBoxRect.top);
        mBoxView.setLayoutParams(params);
        mBoxView.setVisibility(View.VISIBLE);
    }
}
