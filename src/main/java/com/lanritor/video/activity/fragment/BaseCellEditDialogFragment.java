/*
 * Base for bottom dialogs that edit a watermark cell's colour, font and bold flag. Subclasses call
 * initColorView and initStyleView once their view exists. ensurePanel finds or inflates the shared
 * panel and caches its two rows. Taps update currentColor, currentTypeface or currentBold, restyle
 * the row and then call the matching abstract hook. Closing the dialog calls onEditFinish and then
 * textEditor.onDismiss, so subclasses can finish their edit before the listener hears of the
 * close.
 */
package com.lanritor.video.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanritor.video.R;
import com.thl.waterframe.ColorConfig;

import ja.burhanrashid52.photoeditor.edit.MarkCell;

/**
 * 水印单元编辑对话框基类：提供颜色、字体、加粗选择（ColorConfig中的颜色与字体），
 * 选择结果通过 onColorChange / onTypefaceChange / onTypefaceBoldChange 交给子类，
 * 对话框关闭时调用 onEditFinish。
 * 选择面板放在布局中 id 为 ll_cell_edit_panel 的容器里；布局没有该容器时追加到根布局末尾。
 */
public abstract class BaseCellEditDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * Compared against each swatch tag by value, so only a colour present in
     * ColorConfig.colorColors shows as selected.
     */
    protected int currentColor = Color.WHITE;// 当前颜色
    /**
     * null means the default font; the style row tags that entry with "" instead.
     */
    protected String currentTypeface;// 当前字体（assets路径，null为默认字体）
    protected boolean currentBold;// 当前是否加粗
    protected CellEditor textEditor;// 编辑结果监听

    private LinearLayout mColorLayout;
    private LinearLayout mStyleLayout;

    public void setOnCellEditorListener(CellEditor cellEditor) {
        textEditor = cellEditor;
    }

    /**
     * 颜色选择
     */
    protected void initColorView() {
        // Does nothing while the fragment has no view or no container for the panel.
        if (!ensurePanel()) return;
        // Rows are cleared first, so calling this again does not duplicate the swatches.
        mColorLayout.removeAllViews();
        Context context = getContext();
        int size = dp(30);
        for (final Integer color : ColorConfig.colorColors) {
            View swatch = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = dp(10);
            swatch.setLayoutParams(lp);
            // The tag carries the colour, which refreshColorSelection reads back to redraw each
            // swatch.
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is updated and the row restyled before the hook runs, so a subclass
                    // sees the new currentColor.
                    currentColor = color;
                    refreshColorSelection();
                    onColorChange(color);
                }
            });
            mColorLayout.addView(swatch);
        }
        refreshColorSelection();
    }

    private void refreshColorSelection() {
        for (int i = 0; i < mColorLayout.getChildCount(); i++) {
            View swatch = mColorLayout.getChildAt(i);
            int color = (Integer) swatch.getTag();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            boolean selected = color == currentColor;
            // The selected swatch gets a 3dp accent ring and the others a 1dp grey ring.
            drawable.setStroke(dp(selected ? 3 : 1), selected ? getResources().getColor(R.color.colorAccent) : Color.parseColor("#CCCCCC"));
            swatch.setBackground(drawable);
            swatch.setSelected(selected);
        }
    }

    /**
     * 字体与加粗选择
     */
    protected void initStyleView() {
        if (!ensurePanel()) return;
        mStyleLayout.removeAllViews();
        // The default-font entry comes first, with a null path.
        addStyleItem("默认", null);
        for (String path : ColorConfig.textStyles) {
            // The label is the file name without its extension. Example: fonts/kai.ttf gives kai.
            // A name whose only dot is at index 0 is kept whole.
            String name = path.substring(path.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            if (dot > 0) name = name.substring(0, dot);
            addStyleItem(name, path);
        }
        refreshStyleSelection();
        // getView is not null here, because ensurePanel returned false otherwise.
        CheckBox boldCheckBox = getView().findViewById(R.id.cb_cell_edit_bold);
        // The listener is removed before setChecked, so restoring currentBold does not fire
        // onTypefaceBoldChange.
        boldCheckBox.setOnCheckedChangeListener(null);
        boldCheckBox.setChecked(currentBold);
        boldCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentBold = isChecked;
                onTypefaceBoldChange(isChecked);
            }
        });
    }

    private void addStyleItem(String name, final String path) {
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(12), 0, dp(12), 0);
        item.setTypeface(MarkCell.getTypeface(getContext(), path));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(32));
        lp.rightMargin = dp(8);
        item.setLayoutParams(lp);
        // null is stored as "" so refreshStyleSelection can compare tags with equals.
        item.setTag(path == null ? "" : path);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTypeface = path;
                refreshStyleSelection();
                onTypefaceChange(path);
            }
        });
        mStyleLayout.addView(item);
    }

    private void refreshStyleSelection() {
        // Maps null to "", matching the tag of the default entry.
        String current = currentTypeface == null ? "" : currentTypeface;
        for (int i = 0; i < mStyleLayout.getChildCount(); i++) {
            TextView item = (TextView) mStyleLayout.getChildAt(i);
            boolean selected = current.equals(item.getTag());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(dp(16));
            drawable.setColor(selected ? getResources().getColor(R.color.colorAccent) : Color.parseColor("#F2F2F2"));
            item.setBackground(drawable);
            item.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.text_main));
            item.setSelected(selected);
        }
    }

    /**
     * 找到（或加入）选择面板
     */
    private boolean ensurePanel() {
        View root = getView();
        if (root == null) return false;
        // Inflates the panel only when the colour row is missing, so repeated init calls reuse one
        // panel.
        if (root.findViewById(R.id.ll_cell_edit_colors) == null) {
            ViewGroup container = root.findViewById(R.id.ll_cell_edit_panel);
            // Without ll_cell_edit_panel, a ViewGroup root is the container and the panel is
            // attached at its end.
            if (container == null && root instanceof ViewGroup) {
                container = (ViewGroup) root;
            }
            if (container == null) return false;
            LayoutInflater.from(getContext()).inflate(R.layout.layout_cell_edit_panel, container, true);
        }
        // The row references are re-read on every call, so they always belong to the current view.
        mColorLayout = root.findViewById(R.id.ll_cell_edit_colors);
        mStyleLayout = root.findViewById(R.id.ll_cell_edit_styles);
        return true;
    }

    private int dp(float dp) {
        // The result is cast to int, which truncates. Example: 30dp at density 2.75 is 82.5, which
        // gives 82.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The subclass finishes its edit before the listener is told the dialog closed.
        onEditFinish();
        if (textEditor != null) {
            textEditor.onDismiss();
        }
    }

    /**
     * 颜色改变
     */
    public abstract void onColorChange(int color);

    /**
     * 字体改变（null为默认字体）
     */
    public abstract void onTypefaceChange(String typeface);

    /**
     * 加粗改变
     */
    public abstract void onTypefaceBoldChange(boolean isBold);

    /**
     * 编辑结束（对话框关闭）
     */
    public abstract void onEditFinish();

    /**
     * 编辑结果监听：onDone 收到编辑后的单元
     */
    public interface CellEditor extends BottomDialogHideListener {
        void onDone(MarkCell cell);
    }
}
