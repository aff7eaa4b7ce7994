// Replacement for the com.xteam.mediaedit library: shows a picture with erase boxes the user adds,
// moves, resizes and removes; startProcess fills every box from the pixels around it (inward
// diffusion from the box border) and writes the result file on a worker thread.
package com.xteam.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.smit.mediaeditbase.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片去水印编辑视图
 */
public class ImageMarkEraseLayout extends FrameLayout {

    /**
     * 点击类型
     */
    public enum EMarkClickType {
        EClickButtonTopLeft,
        EClickButtonTopRight,
        EClickButtonBottomRight,
        EClickButtonBottomLeft,
        EClickLayer,
        EClickBlank
    }

    private static final int KCornerTopLeft = 0;
    private static final int KCornerTopRight = 1;
    private static final int KCornerBottomRight = 2;
    private static final int KCornerBottomLeft = 3;

    private static final int KModeNone = 0;
    private static final int KModeMove = 1;
    private static final int KModeResize = 2;
    private static final int KModeButton = 3;
    private static final int KModeBlank = 4;

    private Bitmap mPreviewBitmap;
    private final RectF mImageRect = new RectF();// 预览图在视图中的位置
    private final List<RectF> mLayers = new ArrayList<>();// 消除区域（相对图片的0..1坐标）
    private final Bitmap[] mButtonBitmaps = new Bitmap[4];// 左上、右上、右下、左下
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mButtonSize;
    private final float mMinLayerSize;
    private final int mTouchSlop;

    private String mInputImagePath;
    private String mOutputImagePath;
    private OnProcessStateListener mOnProcessStateListener;
    private OnLayerButtonClickListener mOnLayerButtonClickListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mProcessing;

    // 触摸状态
    private int mTouchMode = KModeNone;
    private int mTouchLayer = -1;
    private int mTouchCorner = -1;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved;

    public ImageMarkEraseLayout(Context context) {
        this(context, null);
    }

    public ImageMarkEraseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMarkEraseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mButtonSize = 24 * density;
        mMinLayerSize = 16 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarkPaint.setStyle(Paint.Style.FILL);
        mMarkPaint.setColor(Color.parseColor("#80FF4191"));
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(2 * density);
        mCornerPaint.setColor(Color.WHITE);
    }

    public void setMarkBackgroundColor(int color) {
        mMarkPaint.setColor(color);
        invalidate();
    }

    public void setMarkCornerLineColor(int color) {
        mCornerPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置消除区域四角的按钮图片（为null的角没有按钮）：右上为删除，右下为缩放
     */
    public void setLayerButtonBitmap(Bitmap topLeft, Bitmap topRight, Bitmap bottomRight, Bitmap bottomLeft) {
        mButtonBitmaps[KCornerTopLeft] = topLeft;
        mButtonBitmaps[KCornerTopRight] = topRight;
        mButtonBitmaps[KCornerBottomRight] = bottomRight;
        mButtonBitmaps[KCornerBottomLeft] = bottomLeft;
        invalidate();
    }

    public void setPreviewImageSource(Bitmap bitmap) {
        mPreviewBitmap = bitmap;
        updateImageRect();
        invalidate();
    }

    public void setInputImagePath(String path) {
        mInputImagePath = path;
    }

    public void setOutputImagePath(String path) {
        mOutputImagePath = path;
    }

    public void setOnProcessStateListener(OnProcessStateListener listener) {
        mOnProcessStateListener = listener;
    }

    public void setOnLayerButtonClickListener(OnLayerButtonClickListener listener) {
        mOnLayerButtonClickListener = listener;
    }

    /**
     * 在图片中央添加消除区域
     */
    public void addEraseLayer() {
        updateImageRect();
        if (mImageRect.width() > 0) {
            addEraseLayer(mImageRect.centerX(), mImageRect.centerY());
        } else {
            mLayers.add(new RectF(0.35f, 0.35f, 0.65f, 0.65f));
            invalidate();
        }
    }

    /**
     * 以视图坐标(x, y)为中心添加消除区域
     */
    public void addEraseLayer(float x, float y) {
        updateImageRect();
        float dw = mImageRect.width();
        float dh = mImageRect.height();
        if (dw <= 0 || dh <= 0) {
            addEraseLayer();
            return;
        }
        float side = Math.max(mMinLayerSize * 2, Math.min(dw, dh) * 0.3f);
        float nw = Math.min(1f, side / dw);
        float nh = Math.min(1f, side / dh);
        float cx = (x - mImageRect.left) / dw;
        float cy = (y - mImageRect.top) / dh;
        RectF layer = new RectF(cx - nw / 2, cy - nh / 2, cx + nw / 2, cy + nh / 2);
        keepInside(layer);
        mLayers.add(layer);
        invalidate();
    }

    public void removeEraseLayer(int index) {
        if (index >= 0 && index < mLayers.size()) {
            mLayers.remove(index);
            invalidate();
        }
    }

    /**
     * 开始处理：在工作线程按消除区域修补输入图片并写入输出文件，结果在主线程回调
     *
     * @return 是否已开始处理
     */
    public boolean startProcess() {
        if (mProcessing || mInputImagePath == null || mOutputImagePath == null
                || mLayers.isEmpty() || !new File(mInputImagePath).isFile()) {
            return false;
        }
        final String src = mInputImagePath;
        final String dst = mOutputImagePath;
        final List<RectF> layers = new ArrayList<>();
        for (RectF layer : mLayers) layers.add(new RectF(layer));
        mProcessing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    Bitmap bitmap = ImageManager.decodeFile(src, ImageManager.KMaxSourceSide);
                    if (bitmap == null) {
                        error = "decode failed";
                    } else {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        int[] pixels = new int[w * h];
                        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                        for (RectF layer : layers) {
                            int l = (int) Math.floor(layer.left * w) - 1;
                            int t = (int) Math.floor(layer.top * h) - 1;
                            int r = (int) Math.ceil(layer.right * w) + 1;
                            int b = (int) Math.ceil(layer.bottom * h) + 1;
                            fillRegion(pixels, w, h, l, t, r, b);
                        }
                        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        out.setPixels(pixels, 0, w, 0, 0, w, h);
                        writeBitmap(out, dst);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    error = String.valueOf(e.getMessage());
                }
                final String message = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProcessing = false;
                        if (mOnProcessStateListener == null) return;
                        if (message == null) {
                            mOnProcessStateListener.onProcessFinished(src, dst);
                        } else {
                            mOnProcessStateListener.onProcessFailed(src, dst, message);
                        }
                    }
                });
            }
        }, "ImageMarkErase").start();
        return true;
    }

    private static void writeBitmap(Bitmap bitmap, String path) throws Exception {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new Exception("cannot create " + parent);
        }
        String lower = path.toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream os = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 95, os)) {
                throw new Exception("compress failed");
            }
        } finally {
            os.close();
        }
    }

    /**
     * 用区域周围的像素填充区域 [l, r) x [t, b)：从边界向内逐层扩散，
     * 每个像素取外一层（或区域外）相邻像素的平均值。区域内原有的像素不参与计算。
     *
     * @param pixels ARGB像素，行优先
     */
    public static void fillRegion(int[] pixels, int width, int height, int l, int t, int r, int b) {
        l = Math.max(0, l);
        t = Math.max(0, t);
        r = Math.min(width, r);
        b = Math.min(height, b);
        int bw = r - l;
        int bh = b - t;
        if (bw <= 0 || bh <= 0) return;
        if (bw == width && bh == height) return;// 没有周围像素
        int n = bw * bh;
        int[] dist = new int[n];// 0 = 未处理
        int[] queue = new int[n];
        int head = 0, tail = 0;
        // 第一层：与区域外像素相邻的区域像素
        for (int y = t; y < b; y++) {
            for (int x = l; x < r; x++) {
                if (hasOutsideNeighbour(x, y, width, height, l, t, r, b)) {
                    int i = (y - t) * bw + (x - l);
                    dist[i] = 1;
                    queue[tail++] = i;
                }
            }
        }
        // 向内扩散，得到每个像素的层号
        while (head < tail) {
            int i = queue[head++];
            int x = l + i % bw;
            int y = t + i / bw;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy;
                    if (nx < l || nx >= r || ny < t || ny >= b) continue;
                    int j = (ny - t) * bw + (nx - l);
                    if (dist[j] == 0) {
                        dist[j] = dist[i] + 1;
                        queue[tail++] = j;
                    }
                }
            }
        }
        // 按层号顺序填充
        for (int q = 0; q < tail; q++) {
            int i = queue[q];
            int x = l + i % bw;
            int y = t + i / bw;
            int d = dist[i];
            long sa = 0, sr = 0, sg = 0, sb = 0;
            int count = 0;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx == 0 && dy == 0) continue;
                    int nx = x + dx, ny = y + dy;
                    if (nx < 0 || nx >= width || ny < 0 || ny >= height) continue;
                    boolean inside = nx >= l && nx < r && ny >= t && ny < b;
                    if (inside && dist[(ny - t) * bw + (nx - l)] >= d) continue;
                    int c = pixels[ny * width + nx];
                    sa += c >>> 24;
                    sr += (c >> 16) & 0xFF;
                    sg += (c >> 8) & 0xFF;
                    sb += c & 0xFF;
                    count++;
                }
            }
            if (count > 0) {
                pixels[y * width + x] = ((int) (sa / count) << 24) | ((int) (sr / count) << 16)
                        | ((int) (sg / count) << 8) | (int) (sb / count);
            }
        }
    }

    private static boolean hasOutsideNeighbour(int x, int y, int width, int height, int l, int t, int r, int b) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx, ny = y + dy;
                if (nx < 0 || nx >= width || ny < 0 || ny >= height) continue;
                if (nx < l || nx >= r || ny < t || ny >= b) return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
    }

    private void updateImageRect() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mPreviewBitmap == null || w <= 0 || h <= 0) {
            mImageRect.setEmpty();
            return;
        }
        float scale = Math.min(w / (float) mPreviewBitmap.getWidth(), h / (float) mPreviewBitmap.getHeight());
        float dw = mPreviewBitmap.getWidth() * scale;
        float dh = mPreviewBitmap.getHeight() * scale;
        float left = getPaddingLeft() + (w - dw) / 2f;
        float top = getPaddingTop() + (h - dh) / 2f;
        mImageRect.set(left, top, left + dw, top + dh);
    }

    private RectF toViewRect(RectF layer) {
        return new RectF(mImageRect.left + layer.left * mImageRect.width(),
                mImageRect.top + layer.top * mImageRect.height(),
                mImageRect.left + layer.right * mImageRect.width(),
                mImageRect.top + layer.bottom * mImageRect.height());
    }

    private static void keepInside(RectF layer) {
        float w = Math.min(1f, layer.width());
        float h = Math.min(1f, layer.height());
        float left = Math.max(0f, Math.min(layer.left, 1f - w));
        float top = Math.max(0f, Math.min(layer.top, 1f - h));
        layer.set(left, top, left + w, top + h);
    }

    private float cornerX(RectF r, int corner) {
        return corner == KCornerTopLeft || corner == KCornerBottomLeft ? r.left : r.right;
    }

    private float cornerY(RectF r, int corner) {
        return corner == KCornerTopLeft || corner == KCornerTopRight ? r.top : r.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateImageRect();
        if (mPreviewBitmap == null || mImageRect.isEmpty()) return;
        canvas.drawBitmap(mPreviewBitmap, null, mImageRect, mBitmapPaint);
        float cornerLen = mButtonSize / 2;
        for (RectF layer : mLayers) {
            RectF r = toViewRect(layer);
            canvas.drawRect(r, mMarkPaint);
            if (Color.alpha(mCornerPaint.getColor()) != 0) {
                float len = Math.min(cornerLen, Math.min(r.width(), r.height()) / 2);
                canvas.drawLine(r.left, r.top, r.left + len, r.top, mCornerPaint);
                canvas.drawLine(r.left, r.top, r.left, r.top + len, mCornerPaint);
                canvas.drawLine(r.right, r.top, r.right - len, r.top, mCornerPaint);
                canvas.drawLine(r.right, r.top, r.right, r.top + len, mCornerPaint);
                canvas.drawLine(r.left, r.bottom, r.left + len, r.bottom, mCornerPaint);
                canvas.drawLine(r.left, r.bottom, r.left, r.bottom - len, mCornerPaint);
                canvas.drawLine(r.right, r.bottom, r.right - len, r.bottom, mCornerPaint);
                canvas.drawLine(r.right, r.bottom, r.right, r.bottom - len, mCornerPaint);
            }
            for (int corner = 0; corner < 4; corner++) {
                Bitmap button = mButtonBitmaps[corner];
                if (button == null) continue;
                float cx = cornerX(r, corner);
                float cy = cornerY(r, corner);
                RectF dst = new RectF(cx - mButtonSize / 2, cy - mButtonSize / 2, cx + mButtonSize / 2, cy + mButtonSize / 2);
                canvas.drawBitmap(button, null, dst, mBitmapPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                updateImageRect();
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                mTouchMode = KModeBlank;
                mTouchLayer = -1;
                mTouchCorner = -1;
                float hit = mButtonSize * 0.75f;
                for (int i = mLayers.size() - 1; i >= 0 && mTouchLayer < 0; i--) {
                    RectF r = toViewRect(mLayers.get(i));
                    for (int corner = 0; corner < 4; corner++) {
                        if (mButtonBitmaps[corner] == null) continue;
                        if (Math.abs(x - cornerX(r, corner)) <= hit && Math.abs(y - cornerY(r, corner)) <= hit) {
                            mTouchLayer = i;
                            mTouchCorner = corner;
                            mTouchMode = corner == KCornerBottomRight ? KModeResize : KModeButton;
                            break;
                        }
                    }
                }
                if (mTouchLayer < 0) {
                    for (int i = mLayers.size() - 1; i >= 0; i--) {
                        if (toViewRect(mLayers.get(i)).contains(x, y)) {
                            mTouchLayer = i;
                            mTouchMode = KModeMove;
                            break;
                        }
                    }
                }
                if (mTouchLayer >= 0 && mTouchMode != KModeButton) {
                    // 被操作的区域放到最上层
                    RectF layer = mLayers.remove(mTouchLayer);
                    mLayers.add(layer);
                    mTouchLayer = mLayers.size() - 1;
                    invalidate();
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                if (mImageRect.isEmpty() || mTouchLayer < 0 || mTouchLayer >= mLayers.size()) return true;
                RectF layer = mLayers.get(mTouchLayer);
                float ndx = dx / mImageRect.width();
                float ndy = dy / mImageRect.height();
                if (mTouchMode == KModeMove) {
                    layer.offset(ndx, ndy);
                    keepInside(layer);
                    invalidate();
                } else if (mTouchMode == KModeResize) {
                    float minW = mMinLayerSize / mImageRect.width();
                    float minH = mMinLayerSize / mImageRect.height();
                    layer.right = Math.min(1f, Math.max(layer.left + minW, layer.right + ndx));
                    layer.bottom = Math.min(1f, Math.max(layer.top + minH, layer.bottom + ndy));
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!mMoved && mOnLayerButtonClickListener != null) {
                    if (mTouchMode == KModeButton) {
                        mOnLayerButtonClickListener.onLayerButtonClicked(mTouchLayer, toClickType(mTouchCorner));
                    } else if (mTouchMode == KModeResize) {
                        mOnLayerButtonClickListener.onLayerButtonClicked(mTouchLayer, EMarkClickType.EClickButtonBottomRight);
                    } else if (mTouchMode == KModeMove) {
                        mOnLayerButtonClickListener.onLayerButtonClicked(mTouchLayer, EMarkClickType.EClickLayer);
                    } else if (mTouchMode == KModeBlank) {
                        mOnLayerButtonClickListener.onBlankClicked(x, y);
                    }
                }
                mTouchMode = KModeNone;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = KModeNone;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private static EMarkClickType toClickType(int corner) {
        switch (corner) {
            case KCornerTopLeft:
                return EMarkClickType.EClickButtonTopLeft;
            case KCornerTopRight:
                return EMarkClickType.EClickButtonTopRight;
            case KCornerBottomRight:
                return EMarkClickType.EClickButtonBottomRight;
            default:
                return EMarkClickType.EClickButtonBottomLeft;
        }
    }

    /**
     * 处理状态监听
     */
    public interface OnProcessStateListener {
        void onProcessFailed(String sourceFile, String targetFile, String message);

        void onProcessFinished(String sourceFile, String targetFile);
    }

    /**
     * 区域按钮与空白处点击监听
     */
    public interface OnLayerButtonClickListener {
        void onLayerButtonClicked(int index, EMarkClickType markClickType);

        void onBlankClicked(float x, float y);
    }
}
