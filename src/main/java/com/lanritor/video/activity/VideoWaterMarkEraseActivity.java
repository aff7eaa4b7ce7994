package com.lanritor.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.lanritor.video.utils.ToastUtils;
import com.lanritor.video.utils.Utils;
import com.lanritor.video.utils.VideoEditor;
import com.tino.tino_statusbar.StatusBarUtils;

/**
 * 视频去水印：用户在画面上拖出一个框，框内的内容用四周的像素填补并模糊
 */
public class VideoWaterMarkEraseActivity extends BaseActivity {
    private static final String KVideoPath = "video_path";// 视频源文件路径

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    private FrameLayout mFrameFrameLayout;
    private ImageView mFrameImageView;
    private View mBoxView;
    private String mVideoPath;
    private VideoEditor.VideoInfo mVideoInfo;
    private Bitmap mFrameBitmap;// 第一帧
    private RectF mBoxRect;// 框在 mFrameFrameLayout 中的位置
    private float mDownX;
    private float mDownY;

    /**
     * 启动
     *
     * @param activity  调用方Activity
     * @param videoPath 视频源文件路径
     */
    public static void actionStart(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoWaterMarkEraseActivity.class);
        intent.putExtra(KVideoPath, videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_mark_erase;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mFrameFrameLayout = findViewById(R.id.fl_video_frame);
        mFrameImageView = findViewById(R.id.iv_video_frame);
        mBoxView = findViewById(R.id.v_erase_box);
        GradientDrawable boxDrawable = new GradientDrawable();
        boxDrawable.setColor(0x33FF4D4F);
        boxDrawable.setStroke(Utils.dip2px(this, 2), 0xFFFF4D4F);
        mBoxView.setBackground(boxDrawable);
    }

    @Override
    protected void initData() {
        mVideoPath = getIntent().getStringExtra(KVideoPath);
        VideoEditor.loadPreview(this, mVideoPath, 0, 720, new VideoEditor.OnPreviewListener() {
            @Override
            public void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
                mVideoInfo = info;
                mFrameBitmap = frame;
                mFrameImageView.setImageBitmap(frame);
                //默认框住画面中间四分之一
                mFrameFrameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        RectF image = getImageRect();
                        if (mBoxRect == null && image != null) {
                            mBoxRect = new RectF(image.centerX() - image.width() / 4, image.centerY() - image.height() / 4,
                                    image.centerX() + image.width() / 4, image.centerY() + image.height() / 4);
                            showBox();
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //拖动画出框：按下处为一角，手指所在处为对角
        mFrameFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RectF image = getImageRect();
                if (image == null) {
                    return false;
                }
                float x = Math.max(image.left, Math.min(image.right, event.getX()));
                float y = Math.max(image.top, Math.min(image.bottom, event.getY()));
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownX = x;
                    mDownY = y;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                        || event.getActionMasked() == MotionEvent.ACTION_UP) {
                    RectF box = new RectF(Math.min(mDownX, x), Math.min(mDownY, y), Math.max(mDownX, x), Math.max(mDownY, y));
                    int minSize = Utils.dip2px(VideoWaterMarkEraseActivity.this, 10);
                    if (box.width() >= minSize && box.height() >= minSize) {
                        mBoxRect = box;
                        showBox();
                    }
                }
                return true;
            }
        });
        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF image = getImageRect();
                if (mVideoInfo == null || image == null) {
                    ToastUtils.s(VideoWaterMarkEraseActivity.this, getString(R.string.video_not_ready));
                    return;
                }
                if (mBoxRect == null) {
                    ToastUtils.s(VideoWaterMarkEraseActivity.this, getString(R.string.video_erase_hint));
                    return;
                }
                //框换算成视频像素
                float scale = mVideoInfo.width / image.width();
                final int x = Math.round((mBoxRect.left - image.left) * scale);
                final int y = Math.round((mBoxRect.top - image.top) * scale);
                final int w = Math.round(mBoxRect.width() * scale);
                final int h = Math.round(mBoxRect.height() * scale);
                VideoEditor.process(VideoWaterMarkEraseActivity.this, ".mp4", EditResultPreviewActivity.KTypeVideo,
                        getString(R.string.video_title_mark_erase), new VideoEditor.Task() {
                            @Override
                            public void run(String output, VideoEditor.OnProgressListener listener) throws Exception {
                                VideoEditor.eraseRegion(mVideoPath, output, x, y, w, h, listener);
                            }
                        });
            }
        });
    }

    /**
     * 画面在 mFrameFrameLayout 中实际显示的区域（fitCenter），还没有画面时为 null
     */
    private RectF getImageRect() {
        float viewW = mFrameImageView.getWidth();
        float viewH = mFrameImageView.getHeight();
        if (mFrameBitmap == null || viewW <= 0 || viewH <= 0) {
            return null;
        }
        float scale = Math.min(viewW / mFrameBitmap.getWidth(), viewH / mFrameBitmap.getHeight());
        float w = mFrameBitmap.getWidth() * scale;
        float h = mFrameBitmap.getHeight() * scale;
        float left = mFrameImageView.getLeft() + (viewW - w) / 2;
        float top = mFrameImageView.getTop() + (viewH - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    private void showBox() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(mBoxRect.width()), Math.round(mBoxRect.height()));
        params.leftMargin = Math.round(mBoxRect.left);
        params.topMargin = Math.round(mBoxRect.top);
        mBoxView.setLayoutParams(params);
        mBoxView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //点击了结果预览中的保存按钮则退回主界面
        if (VideoEditor.isSaveClicked(data)) {
            finish();
        }
    }
}
