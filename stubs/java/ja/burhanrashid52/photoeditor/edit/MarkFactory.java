// Replacement for the maker's fork of PhotoEditor (ja.burhanrashid52.photoeditor.edit): makes a new
// watermark cell of a given kind.
package ja.burhanrashid52.photoeditor.edit;

/**
 * 水印单元工厂
 */
public class MarkFactory {

    public enum ViewType {
        TEXT,// 文本
        WXB// 打卡
    }

    public static MarkCell getMarkCell(ViewType viewType) {
        if (viewType == ViewType.WXB) {
            return new CellWXB();
        }
        return new CellText("");
    }
}
