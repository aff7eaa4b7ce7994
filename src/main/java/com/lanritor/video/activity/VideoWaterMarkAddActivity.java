/*
 * Lets the user place a text or picture watermark on a video and then export it. onPreview shows a
 * frame and puts a default mark position near the frame's top-left corner. Each finger lift on the
 * frame moves the mark's top-left corner there, and updateMarkPreview redraws a scaled TextView or
 * ImageView over the frame. mMarkPoint stays in mFrameFrameLayout screen pixels. Only onDone
 * converts it to video pixels, builds the mark as a bitmap sized in video pixels, and passes its
 * pixels and position to VideoEditor.overlayPicture through process. Text size and picture width
 * are defined in video pixels, so the preview and the export keep the same proportions.
 */
package com.lanritor.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanritor.video.R;
import com.lanritor.video.utils.ToastUtils;
import com.lanritor.video.utils.VideoEditor;

import java.io.InputStream;

/**
 * 视频加水印：文字或图片水印，点击画面放到想要的位置
 */
public class VideoWaterMarkAddActivity extends VideoToolActivity {
    /**
     * Request code that lets onActivityResult recognise the result of the image picker started
     * from mChoosePictureTextView.
     */
    private static final int KPickPictureRequestCode = 57;// 选择水印图片

    private FrameLayout mFrameFrameLayout;
    private TextView mMarkPreviewTextView;
    private ImageView mMarkPreviewImageView;
    private RadioGroup mMarkTypeRadioGroup;
    private EditText mMarkEditText;
    private TextView mChoosePictureTextView;
    /**
     * Full-size decoded picture, kept unscaled; preview and export each scale it to their own
     * width. It stays null until a pick decodes successfully.
     */
    private Bitmap mPictureBitmap;// 图片水印
    /**
     * In the same screen coordinates as the rect from getImageRect; stays null until the first
     * posted preview layout sets a default.
     */
    private PointF mMarkPoint;// 水印左上角在 mFrameFrameLayout 中的位置

    public static void actionStart(Activity activity, String videoPath) {
        start(activity, VideoWaterMarkAddActivity.class, videoPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_mark_add;
    }

    @Override
    protected void initView() {
        super.initView();
        mFrameFrameLayout = findViewById(R.id.fl_video_frame);
        mMarkPreviewTextView = findViewById(R.id.tv_mark_preview);
        mMarkPreviewImageView = findViewById(R.id.iv_mark_preview);
        mMarkTypeRadioGroup = findViewById(R.id.rg_mark_type);
        mMarkEditText = findViewById(R.id.et_mark_text);
        mChoosePictureTextView = findViewById(R.id.tv_choose_picture);
        mMarkPreviewTextView.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    @Override
    protected void onPreview(VideoEditor.VideoInfo info, Bitmap frame) {
        mFrameImageView.setImageBitmap(frame);
        //默认放在左上角
        mFrameFrameLayout.post(() -> {
            RectF image = getImageRect();
            // Only fills in a default when none exists, so a position the user picked survives
            // later previews. Example: an image rect of 1000x500 at (20,40) gives the point
            // (20+50, 40+25) = (70,65).
            if (mMarkPoint == null && image != null) {
                mMarkPoint = new PointF(image.left + image.width() / 20, image.top + image.height() / 20);
            }
            updateMarkPreview();
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        super.initEvent();
        // Switching type swaps the text input for the picture button, or the reverse, and redraws
        // the preview in the new mode.
        mMarkTypeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            mMarkEditText.setVisibility(isTextMark() ? View.VISIBLE : View.GONE);
            mChoosePictureTextView.setVisibility(isTextMark() ? View.GONE : View.VISIBLE);
            updateMarkPreview();
        });
        mMarkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateMarkPreview();
            }
        });
        mChoosePictureTextView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, KPickPictureRequestCode);
            } catch (ActivityNotFoundException e) {
                ToastUtils.s(this, getString(R.string.video_no_picker));
            }
        });
        //点击画面：水印的左上角放到点击处
        mFrameFrameLayout.setOnTouchListener((v, event) -> {
            RectF image = getImageRect();
            if (image == null) {
                // Returning false before a frame is shown lets the touch pass on instead of being
                // consumed.
                return false;
            }
            // Only the lift moves the mark, so during a drag the mark lands where the finger is
            // released. Returning true for the other actions keeps the UP event coming to this
            // listener.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                mMarkPoint = getPointIn(image, event);
                updateMarkPreview();
            }
            return true;
        });
    }

    @Override
    protected void onDone() {
        RectF image = getImageRect();
        // All three are needed to map the screen point into video pixels.
        if (mVideoInfo == null || image == null || mMarkPoint == null) {
            ToastUtils.s(this, getString(R.string.video_not_ready));
            return;
        }
        //水印图（视频像素大小）
        Bitmap mark;
        if (isTextMark()) {
            String text = mMarkEditText.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtils.s(this, getString(R.string.video_please_input_text));
                return;
            }
            // The text is drawn at the video-pixel text size, so the bitmap already has its final
            // size in the output.
            mark = drawText(text, getVideoTextSize());
        } else {
            if (mPictureBitmap == null) {
                ToastUtils.s(this, getString(R.string.video_please_choose_picture));
                return;
            }
            int w = getVideoPictureWidth();
            // Keeps the picture's aspect ratio. Example: width 480 and a 200x100 picture give h =
            // 480*100/200 = 240. The floor of 1 keeps a very wide picture from scaling to zero
            // height.
            int h = Math.max(1, w * mPictureBitmap.getHeight() / mPictureBitmap.getWidth());
            mark = Bitmap.createScaledBitmap(mPictureBitmap, w, h, true);
        }
        int markW = mark.getWidth();
        int markH = mark.getHeight();
        // The mark is handed over as ARGB ints in row order with stride markW.
        int[] pixels = new int[markW * markH];
        mark.getPixels(pixels, 0, markW, 0, 0, markW, markH);
        // Screen-to-video factor. Example: a 1920-wide video shown 960 px wide gives 2, so a mark
        // 100 px right of image.left ends up at x = 200.
        float scale = mVideoInfo.width / image.width();
        int x = Math.round((mMarkPoint.x - image.left) * scale);
        int y = Math.round((mMarkPoint.y - image.top) * scale);
        process(R.string.video_title_mark_add, (output, listener) -> VideoEditor.overlayPicture(mVideoPath, output, pixels, markW, markH, x, y, listener));
    }

    private boolean isTextMark() {
        return mMarkTypeRadioGroup.getCheckedRadioButtonId() == R.id.rb_mark_text;
    }

    /**
     * 文字水印的字号（视频像素）：画面高的 1/12
     */
    private float getVideoTextSize() {
        // Example: a 1080-high video gives 90 px. The floor of 12 keeps text readable on very
        // small videos.
        return Math.max(12, mVideoInfo.height / 12f);
    }

    /**
     * 图片水印的宽（视频像素）：画面宽的 1/4
     */
    private int getVideoPictureWidth() {
        // Example: a 1920-wide video gives a 480 px picture. The floor of 8 covers tiny videos.
        return Math.max(8, mVideoInfo.width / 4);
    }

    /**
     * 白字带黑色投影，画在透明底上
     */
    private static Bitmap drawText(String text, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Shadow offset grows with the size. Example: a 90 px size gives round(5.625) = 6.
        int shadow = Math.max(1, Math.round(textSize / 16));
        // The padding of two shadow offsets leaves room for the shifted shadow. With a 6 px
        // shadow, a 300 px text becomes a 312 px bitmap.
        int w = (int) Math.ceil(paint.measureText(text)) + shadow * 2;
        int h = metrics.descent - metrics.ascent + shadow * 2;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(0xCC000000);
        // The translucent black copy is drawn first, at twice the offset, so the white copy drawn
        // next sits on top of it. Using -ascent as the baseline keeps the glyph tops inside the
        // bitmap.
        canvas.drawText(text, shadow * 2, shadow * 2 - metrics.ascent, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, shadow, shadow - metrics.ascent, paint);
        return bitmap;
    }

    /**
     * 在画面上按比例显示水印的样子和位置
     */
    private void updateMarkPreview() {
        RectF image = getImageRect();
        if (mVideoInfo == null || image == null || mMarkPoint == null) {
            return;
        }
        // The inverse of the factor in onDone, so the preview shows the mark at the size it will
        // have in the output.
        float scale = image.width() / mVideoInfo.width;//视频像素 → 屏幕像素
        if (isTextMark()) {
            mMarkPreviewImageView.setVisibility(View.GONE);
            mMarkPreviewTextView.setText(mMarkEditText.getText().toString().trim());
            // Set in raw pixels, so the computed size is not rescaled by the user's font-size
            // setting.
            mMarkPreviewTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getVideoTextSize() * scale);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Margins inside the FrameLayout place the preview's top-left at mMarkPoint, the same
            // point onDone exports.
            params.leftMargin = Math.round(mMarkPoint.x);
            params.topMargin = Math.round(mMarkPoint.y);
            mMarkPreviewTextView.setLayoutParams(params);
            mMarkPreviewTextView.setVisibility(View.VISIBLE);
        } else {
            mMarkPreviewTextView.setVisibility(View.GONE);
            if (mPictureBitmap == null) {
                mMarkPreviewImageView.setVisibility(View.GONE);
                return;
            }
            // Example: a 480 px video width at scale 0.5 gives a 240 px preview, with the height
            // following the picture's ratio.
            int w = Math.max(1, Math.round(getVideoPictureWidth() * scale));
            int h = Math.max(1, w * mPictureBitmap.getHeight() / mPictureBitmap.getWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            params.leftMargin = Math.round(mMarkPoint.x);
            params.topMargin = Math.round(mMarkPoint.y);
            mMarkPreviewImageView.setLayoutParams(params);
            mMarkPreviewImageView.setImageBitmap(mPictureBitmap);
            mMarkPreviewImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选中了水印图片
        if (requestCode == KPickPictureRequestCode) {
            // A cancelled pick or a result with no URI is ignored and leaves the current picture
            // in place.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Bitmap picture = null;
                try {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    try {
                        // decodeStream returns null for data it cannot decode; that case and any
                        // exception both fall through to the failure toast below.
                        picture = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (picture == null) {
                    ToastUtils.s(this, getString(R.string.video_picture_failed));
                } else {
                    // The previous picture is replaced only after a successful decode.
                    mPictureBitmap = picture;
                    updateMarkPreview();
                }
            }
        }
    }
}
