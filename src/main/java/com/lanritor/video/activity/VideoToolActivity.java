/*
 * Base class for the video tool screens. A subclass supplies its layout and onDone. initData reads
 * one source path from the Intent and loads a first frame, storing its info and bitmap before
 * calling onPreview, which subclasses extend or replace. Range tools call initSpan in initView so
 * that onPreview can size the two seek bars to the video; getSpan then checks the chosen range.
 * Multi-video tools use the path list extra and loadPreviews instead. Output goes through
 * VideoEditor.process, and a save in the result screen closes this one through onActivityResult.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.lanritor.video.utils.ToastUtils;
import com.lanritor.video.utils.VideoEditor;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频工具页面的共同部分：标题栏的返回和完成（onDone），预览帧（iv_video_frame）与视频信息（tv_video_info），
 * 多个视频的预览（iv_video_1~4），开始、结束的选择，后台处理，结果预览里点了保存则关闭
 */
public abstract class VideoToolActivity extends BaseActivity {
    private static final String KVideoPath = "video_path";// 视频源文件路径
    private static final String KVideoPaths = "video_paths";// 视频源文件路径列表
    /**
     * getSpan rejects ranges shorter than this; for example, 150 ms is refused.
     */
    private static final int KMinSpanMs = 200;// 最短时长

    protected ImageView mFrameImageView;
    protected TextView mInfoTextView;
    protected String mVideoPath;
    /**
     * Filled only by loadPreviews. Single-video tools leave it empty.
     */
    protected final List<String> mVideoPaths = new ArrayList<>();// 多个视频的工具
    /**
     * Null until the first preview arrives. getSpan uses it as its ready check.
     */
    protected VideoEditor.VideoInfo mVideoInfo;
    protected Bitmap mFrameBitmap;// 预览帧
    private TextView mSpanTextView;
    private SeekBar mStartSeekBar;
    private SeekBar mEndSeekBar;
    /**
     * The cap on end minus start, set by initSpan. It stays 0 for tools that never call initSpan.
     */
    private int mMaxSpanMs;

    /**
     * 启动工具 cls
     *
     * @param activity  调用方Activity
     * @param videoPath 视频源文件路径
     */
    static void start(Activity activity, Class<?> cls, String videoPath) {
        activity.startActivity(new Intent(activity, cls).putExtra(KVideoPath, videoPath));
    }

    /**
     * 启动多个视频的工具 cls
     *
     * @param paths 视频源文件路径（2~4 个，按顺序）
     */
    static void start(Activity activity, Class<?> cls, ArrayList<CharSequence> paths) {
        // The list is stored as CharSequence values, and loadPreviews turns them back into
        // strings.
        activity.startActivity(new Intent(activity, cls).putCharSequenceArrayListExtra(KVideoPaths, paths));
    }

    /**
     * 点了完成
     */
    protected abstract void onDone();

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mFrameImageView = findViewById(R.id.iv_video_frame);
        mInfoTextView = findViewById(R.id.tv_video_info);
    }

    /**
     * 读取 getPreviewSize() 大小的第一帧，读好后交给 onPreview
     */
    @Override
    protected void initData() {
        mVideoPath = getIntent().getStringExtra(KVideoPath);
        // Loads the frame at time 0 with getPreviewSize() as the size. Both fields are set before
        // onPreview, so overrides can read them.
        VideoEditor.loadPreview(this, mVideoPath, 0, getPreviewSize(), (info, frame) -> {
            mVideoInfo = info;
            mFrameBitmap = frame;
            onPreview(info, frame);
        });
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_title_action).setOnClickListener(v -> onDone());
    }

    /**
     * Subclasses may override this to load the first preview at a smaller size.
     */
    protected int getPreviewSize() {
        return 720;
    }

    /**
     * 第一帧读好了：显示它和视频信息，有开始、结束选择时放到整段（不超过最长时长）
     */
    protected void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
        mFrameImageView.setImageBitmap(frame);
        // Layouts without the info text view skip this step.
        if (mInfoTextView != null) {
            mInfoTextView.setText(getString(R.string.video_info, VideoEditor.formatTime(info.durationMs), info.width, info.height));
        }
        // Only tools that called initSpan have seek bars. Both bars span the whole duration in ms,
        // and the end starts at the smaller of the duration and the cap. For example, a 25000 ms
        // video with a 10000 ms cap selects 0 to 10000.
        if (mStartSeekBar != null) {
            mStartSeekBar.setMax((int) info.durationMs);
            mEndSeekBar.setMax((int) info.durationMs);
            mStartSeekBar.setProgress(0);
            mEndSeekBar.setProgress((int) Math.min(info.durationMs, mMaxSpanMs));
            updateSpan();
        }
    }

    /**
     * 多个视频的工具：读出路径，预览帧依次放进 iv_video_1~4，每读好一个交给 listener
     */
    protected void loadPreviews(VideoEditor.OnPreviewListener listener) {
        // A missing extra leaves the list empty, and the info line then shows a count of 0.
        ArrayList<CharSequence> paths = getIntent().getCharSequenceArrayListExtra(KVideoPaths);
        if (paths != null) {
            for (CharSequence path : paths) {
                mVideoPaths.add(path.toString());
            }
        }
        mInfoTextView.setText(getString(R.string.video_count_info, mVideoPaths.size()));
        int[] ids = {R.id.iv_video_1, R.id.iv_video_2, R.id.iv_video_3, R.id.iv_video_4};
        // At most four previews are shown, one per slot in list order. Paths beyond four stay in
        // mVideoPaths but get no preview.
        for (int i = 0; i < mVideoPaths.size() && i < ids.length; i++) {
            final ImageView frameImageView = findViewById(ids[i]);
            frameImageView.setVisibility(View.VISIBLE);
            // Thumbnails load at size 360 from time 0. The listener is called once for each
            // preview that loads.
            VideoEditor.loadPreview(this, mVideoPaths.get(i), 0, 360, (info, frame) -> {
                frameImageView.setImageBitmap(frame);
                listener.onPreview(info, frame);
            });
        }
    }

    /**
     * 开始、结束两个拖动条选一段（不超过 maxSpanMs）：显示开始、结束和时长，松手时预览拖到的位置
     */
    protected void initSpan(int spanId, int startId, int endId, int maxSpanMs) {
        mSpanTextView = findViewById(spanId);
        mStartSeekBar = findViewById(startId);
        mEndSeekBar = findViewById(endId);
        mMaxSpanMs = maxSpanMs;
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //保持不超过最长时长：拖开始时带着结束走，拖结束时带着开始走
                if (seekBar == mStartSeekBar && mEndSeekBar.getProgress() - progress > mMaxSpanMs) {
                    mEndSeekBar.setProgress(progress + mMaxSpanMs);
                } else if (seekBar == mEndSeekBar && progress - mStartSeekBar.getProgress() > mMaxSpanMs) {
                    mStartSeekBar.setProgress(progress - mMaxSpanMs);
                }
                updateSpan();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //预览拖到的位置
                VideoEditor.loadPreview(VideoToolActivity.this, mVideoPath, seekBar.getProgress(), 720,
                        (info, frame) -> mFrameImageView.setImageBitmap(frame));
            }
        };
        // One listener serves both bars and tells them apart by comparing the SeekBar reference.
        mStartSeekBar.setOnSeekBarChangeListener(seekListener);
        mEndSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * 显示开始、结束和时长
     */
    private void updateSpan() {
        long startMs = mStartSeekBar.getProgress();
        long endMs = mEndSeekBar.getProgress();
        // Shows the length in seconds with one decimal, never negative; for example, start 1500
        // and end 4000 show 2.5.
        mSpanTextView.setText(getString(R.string.video_span_info, VideoEditor.formatTime(startMs),
                VideoEditor.formatTime(endMs), String.format(Locale.US, "%.1f", Math.max(0, endMs - startMs) / 1000f)));
    }

    /**
     * 选中的一段 {开始, 结束}（毫秒）；还没读好或时长不合适时提示并返回 null
     */
    protected long[] getSpan() {
        if (mVideoInfo == null) {
            ToastUtils.s(this, getString(R.string.video_not_ready));
            return null;
        }
        long startMs = mStartSeekBar.getProgress();
        long endMs = mEndSeekBar.getProgress();
        // A reversed range has a negative length, so it also fails the minimum. The same too-short
        // message is shown when the length exceeds the cap.
        if (endMs - startMs < KMinSpanMs || endMs - startMs > mMaxSpanMs) {
            ToastUtils.s(this, getString(R.string.video_span_too_short));
            return null;
        }
        return new long[]{startMs, endMs};
    }

    /**
     * 单选组 groupId 中选中按钮的 tag（即参数）
     */
    protected String getCheckedTag(int groupId) {
        RadioGroup group = findViewById(groupId);
        // Reads the tag of the currently checked button and casts it to String.
        return (String) findViewById(group.getCheckedRadioButtonId()).getTag();
    }

    /**
     * 画面在 mFrameImageView 的父布局中实际显示的区域（fitCenter），还没有画面时为 null
     */
    protected RectF getImageRect() {
        float viewW = mFrameImageView.getWidth();
        float viewH = mFrameImageView.getHeight();
        if (mFrameBitmap == null || viewW <= 0 || viewH <= 0) {
            return null;
        }
        // The fitCenter calculation works like this: a 1080x600 view showing a 720x1280 frame
        // gives scale min(1.5, 0.46875) = 0.46875. The image is then 337.5x600, centred with
        // 371.25 px on each side.
        float scale = Math.min(viewW / mFrameBitmap.getWidth(), viewH / mFrameBitmap.getHeight());
        float w = mFrameBitmap.getWidth() * scale;
        float h = mFrameBitmap.getHeight() * scale;
        // getLeft and getTop place the rectangle in the parent's coordinates rather than the
        // ImageView's own.
        float left = mFrameImageView.getLeft() + (viewW - w) / 2;
        float top = mFrameImageView.getTop() + (viewH - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    /**
     * 触点，限制在画面 image 之内
     */
    protected static PointF getPointIn(RectF image, MotionEvent event) {
        // Each axis is clamped to the rectangle on its own; for example, an x left of image.left
        // becomes image.left while y is kept if it is inside.
        return new PointF(Math.max(image.left, Math.min(image.right, event.getX())),
                Math.max(image.top, Math.min(image.bottom, event.getY())));
    }

    /**
     * 在后台处理成 mp4 视频，成功后打开结果预览
     */
    protected void process(int titleId, VideoEditor.Task task) {
        // Fixes the .mp4 extension and the video result type. Tools with other output types call
        // VideoEditor.process themselves.
        VideoEditor.process(this, ".mp4", EditResultPreviewActivity.KTypeVideo, getString(titleId), task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //点击了结果预览中的保存按钮则退回主界面
        if (EditResultPreviewActivity.isSaveClicked(data)) {
            finish();
        }
    }
}
