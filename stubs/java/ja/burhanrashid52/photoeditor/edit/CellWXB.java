// Replacement for the maker's fork of PhotoEditor (ja.burhanrashid52.photoeditor.edit): the
// "clock-in" style watermark: a card of text rows (time, place, weather, note), drawn with Canvas.
package ja.burhanrashid52.photoeditor.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 打卡水印单元：多行文本卡片，第一行（时间）字号较大
 */
public class CellWXB extends MarkCell {
    private static final long serialVersionUID = 1L;
    private static final float KPadding = 10;
    private static final float KBarWidth = 4;
    private static final float KRowSpace = 4;
    private static final float KTitleSize = 22;
    private static final float KRowSize = 14;

    private final List<CellText> infoCells = new ArrayList<>();

    /**
     * 默认四行：时间、地点、天气、备注
     */
    public CellWXB() {
        infoCells.add(newRow(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()), KTitleSize));
        infoCells.add(newRow("地点：", KRowSize));
        infoCells.add(newRow("天气：", KRowSize));
        infoCells.add(newRow("备注：", KRowSize));
    }

    private static CellText newRow(String content, float size) {
        CellText row = new CellText(content);
        row.setTextSize(size);
        return row;
    }

    public List<CellText> getInfoCells() {
        return infoCells;
    }

    private List<CellText> visibleRows() {
        List<CellText> rows = new ArrayList<>();
        for (CellText row : infoCells) {
            if (row.isShow() && !TextUtils.isEmpty(row.getContent())) rows.add(row);
        }
        return rows;
    }

    @Override
    public float[] measure(Context context, float unit) {
        float width = 0;
        float height = 0;
        List<CellText> rows = visibleRows();
        for (int i = 0; i < rows.size(); i++) {
            float[] size = rows.get(i).measure(context, unit);
            width = Math.max(width, size[0]);
            height += size[1] + (i > 0 ? KRowSpace * unit : 0);
        }
        if (rows.isEmpty()) {
            height = KRowSize * unit;
            width = KRowSize * unit;
        }
        return new float[]{width + (2 * KPadding + KBarWidth) * unit, height + 2 * KPadding * unit};
    }

    @Override
    public void draw(Context context, Canvas canvas, float left, float top, float unit) {
        float[] size = measure(context, unit);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(0x66000000);
        canvas.drawRoundRect(new RectF(left, top, left + size[0], top + size[1]), 6 * unit, 6 * unit, bg);
        Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
        bar.setColor(0xFFFFBC06);
        canvas.drawRect(left + KPadding * unit, top + KPadding * unit,
                left + (KPadding + KBarWidth) * unit, top + size[1] - KPadding * unit, bar);
        float x = left + (KPadding + KBarWidth) * unit;
        float y = top + KPadding * unit;
        for (CellText row : visibleRows()) {
            row.draw(context, canvas, x, y, unit);
            y += row.measure(context, unit)[1] + KRowSpace * unit;
        }
    }
}
