package com.lanritor.video.holder;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

import ja.burhanrashid52.photoeditor.edit.CellText;

/**
 * 打卡水印的一行：编辑该行文字与是否显示，改动后通知 refresh()
 */
public class TextPngDataHolder extends RecyclerDataHolder<CellText> {
    private WxItemEditListener mListener;

    public TextPngDataHolder(CellText cell) {
        super(cell);
    }

    public void setListener(WxItemEditListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_cell_wx_row;
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, final CellText cell) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        EditText contentEditText = viewHolder.getView(R.id.et_cell_row_content);
        CheckBox showCheckBox = viewHolder.getView(R.id.cb_cell_row_show);

        // 复用的行先去掉上一次绑定的监听
        Object oldWatcher = contentEditText.getTag(R.id.et_cell_row_content);
        if (oldWatcher instanceof TextWatcher) {
            contentEditText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        contentEditText.setText(cell.getContent());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cell.setContent(s.toString());
                if (mListener != null) mListener.refresh();
            }
        };
        contentEditText.addTextChangedListener(watcher);
        contentEditText.setTag(R.id.et_cell_row_content, watcher);

        showCheckBox.setOnCheckedChangeListener(null);
        showCheckBox.setChecked(cell.isShow());
        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cell.setShow(isChecked);
                if (mListener != null) mListener.refresh();
            }
        });
    }

    /**
     * 行内容改动通知
     */
    public interface WxItemEditListener {
        void refresh();
    }
}
