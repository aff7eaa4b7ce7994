// Replacement for the maker's fork of PhotoEditor (ja.burhanrashid52.photoeditor.edit): base of the
// watermark cells. A cell is plain data (Serializable); it measures and draws itself on a Canvas
// at a given scale, so the same cell draws on screen (MarkCellView) and onto the saved picture.
package ja.burhanrashid52.photoeditor.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 水印单元基类
 */
public abstract class MarkCell implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * 内容尺寸（像素）
     *
     * @param unit 每个单位对应的像素数（屏幕上为density，保存时再乘以图片缩放比）
     * @return {宽, 高}
     */
    public abstract float[] measure(Context context, float unit);

    /**
     * 以(left, top)为左上角绘制
     */
    public abstract void draw(Context context, Canvas canvas, float left, float top, float unit);

    /**
     * 按assets中的字体路径取字体，为空或读取失败时为默认字体
     */
    public static Typeface getTypeface(Context context, String fontPath) {
        if (TextUtils.isEmpty(fontPath) || context == null) {
            return Typeface.DEFAULT;
        }
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(fontPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                } catch (Throwable e) {
                    typeface = Typeface.DEFAULT;
                }
                sTypefaces.put(fontPath, typeface);
            }
            return typeface;
        }
    }

    /**
     * 按单元文字属性设置画笔
     */
    static void applyTextStyle(Context context, Paint paint, CellText cell, float textSizePx, float unit) {
        paint.setTypeface(getTypeface(context, cell.getFontStyle()));
        paint.setFakeBoldText(cell.isBold());
        paint.setColor(cell.getFontColor());
        paint.setTextSize(textSizePx);
        paint.setShadowLayer(1.5f * unit, 0, 0.5f * unit, 0x66000000);
    }
}
