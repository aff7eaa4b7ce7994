// Replacement for the maker's fork of PhotoEditor (ja.burhanrashid52.photoeditor.edit): a text
// watermark cell (content, colour, typeface from assets, bold, shown flag), drawn with Canvas.
package ja.burhanrashid52.photoeditor.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 文本水印单元
 */
public class CellText extends MarkCell {
    private static final long serialVersionUID = 1L;
    public static final float KDefaultTextSize = 20;// 默认字号（单位）
    private static final float KPadding = 4;

    private String content;
    private int fontColor = Color.WHITE;
    private String fontStyle;// assets中的字体路径，为空时使用默认字体
    private boolean bold;
    private boolean show = true;
    private float textSize = KDefaultTextSize;

    public CellText() {
    }

    public CellText(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    private String[] lines() {
        String text = content == null || content.isEmpty() ? " " : content;
        return text.split("\n", -1);
    }

    @Override
    public float[] measure(Context context, float unit) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        applyTextStyle(context, paint, this, textSize * unit, unit);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = 0;
        String[] lines = lines();
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new float[]{width + 2 * KPadding * unit, lineHeight * lines.length + 2 * KPadding * unit};
    }

    @Override
    public void draw(Context context, Canvas canvas, float left, float top, float unit) {
        if (!show) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        applyTextStyle(context, paint, this, textSize * unit, unit);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float y = top + KPadding * unit - fm.ascent;
        for (String line : lines()) {
            canvas.drawText(line, left + KPadding * unit, y, paint);
            y += lineHeight;
        }
    }
}
