// Replacement for the maker's fork of PhotoEditor (ja.burhanrashid52.photoeditor.edit): the view of
// one watermark cell on the picture. The user drags it; a tap selects or edits it; the corner
// button of a selected cell deletes it.
package ja.burhanrashid52.photoeditor.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 水印单元视图：内容四周留出按钮的边距
 */
public class MarkCellView extends View {
    private static final float KMargin = 10;// 内容四周的边距（dp），删除按钮画在右上角

    private MarkCell mCell;
    private final float mDensity;
    private final float mMargin;
    private final int mTouchSlop;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCellViewListener mListener;
    private float mDownRawX, mDownRawY, mStartX, mStartY;
    private boolean mDragged;

    public MarkCellView(Context context, MarkCell cell) {
        super(context);
        mCell = cell;
        mDensity = context.getResources().getDisplayMetrics().density;
        mMargin = KMargin * mDensity;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(1.5f * mDensity);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setPathEffect(new DashPathEffect(new float[]{4 * mDensity, 3 * mDensity}, 0));
        mButtonPaint.setColor(0xFFFE4953);
        mButtonLinePaint.setColor(Color.WHITE);
        mButtonLinePaint.setStrokeWidth(1.5f * mDensity);
    }

    public MarkCell getCell() {
        return mCell;
    }

    public void setCell(MarkCell cell) {
        mCell = cell;
        requestLayout();
        invalidate();
    }

    public void setOnCellViewListener(OnCellViewListener listener) {
        mListener = listener;
    }

    /**
     * @return 内容左上角相对本视图的偏移（像素）
     */
    public float getContentOffset() {
        return mMargin;
    }

    /**
     * @return 屏幕上每单位的像素数
     */
    public float getUnit() {
        return mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float[] size = mCell.measure(getContext(), mDensity);
        setMeasuredDimension((int) Math.ceil(size[0] + 2 * mMargin), (int) Math.ceil(size[1] + 2 * mMargin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCell.draw(getContext(), canvas, mMargin, mMargin, mDensity);
        if (isSelected()) {
            float half = mMargin / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
            float cx = getWidth() - half;
            float cy = half;
            float r = half;
            canvas.drawCircle(cx, cy, r, mButtonPaint);
            float d = r * 0.5f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mButtonLinePaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mButtonLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragged = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragged && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDragged = true;
                }
                if (mDragged) {
                    moveTo(mStartX + dx, mStartY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!mDragged && mListener != null) {
                    if (isSelected() && event.getX() >= getWidth() - 2 * mMargin && event.getY() <= 2 * mMargin) {
                        mListener.onCellDelete(this);
                    } else {
                        mListener.onCellClick(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 移动到父视图中的(x, y)，保持在父视图内
     */
    public void moveTo(float x, float y) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            float maxX = Math.max(0, parent.getWidth() - getWidth());
            float maxY = Math.max(0, parent.getHeight() - getHeight());
            x = Math.max(0, Math.min(x, maxX));
            y = Math.max(0, Math.min(y, maxY));
        }
        setX(x);
        setY(y);
    }

    /**
     * 单元视图事件
     */
    public interface OnCellViewListener {
        void onCellClick(MarkCellView view);

        void onCellDelete(MarkCellView view);
    }
}
