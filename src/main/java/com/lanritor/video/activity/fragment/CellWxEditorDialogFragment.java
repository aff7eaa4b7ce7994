/*
 * Dialog that edits a CellWXB, a group of CellText entries, by listing one TextPngDataHolder row
 * per entry and applying colour, typeface and bold changes to every entry at once. The cell
 * travels in the fragment arguments from show() to onViewCreated(), which builds the list and then
 * sets up the colour and style pickers. Each change is pushed to the inherited textEditor through
 * onDone(cellWXB). onEditFinish() writes every entry's text and visibility to preferences as
 * comma-terminated strings.
 */
package com.lanritor.video.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.holder.TextPngDataHolder;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.waterframe.config.PreferenceConfig;

import ja.burhanrashid52.photoeditor.edit.CellText;
import ja.burhanrashid52.photoeditor.edit.CellWXB;

import java.util.ArrayList;
import java.util.List;

public class CellWxEditorDialogFragment extends BaseCellEditDialogFragment {
    public static final String TAG = CellWxEditorDialogFragment.class.getSimpleName();

    private CellWXB cellWXB;
    private RecyclerAdapter mAdapter;


    /**
     * Stores the cell as a Serializable argument under extra_mark_cell, the key onViewCreated()
     * reads back, then shows the dialog under TAG.
     */
    public static CellWxEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity, CellWXB cellWXB) {
        Bundle args = new Bundle();
        args.putSerializable("extra_mark_cell", cellWXB);
        CellWxEditorDialogFragment fragment = new CellWxEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    /**
     * Opens the editor on a newly constructed CellWXB instead of an existing one.
     */
    public static CellWxEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity) {
        return show(appCompatActivity, new CellWXB());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_edit_wxb, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created through show();
        // without arguments this throws a NullPointerException.
        cellWXB = (CellWXB) getArguments().getSerializable("extra_mark_cell");

        RecyclerView rvAddText = view.findViewById(R.id.rv_wx_item_edit);
        rvAddText.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAddText.setHasFixedSize(true);
        mAdapter = new RecyclerAdapter(getContext());
        rvAddText.setAdapter(mAdapter);


        // Runs before initColorView() and initStyleView(), so currentColor and currentTypeface
        // already hold values taken from the cells when those two run.
        onLoadData();
        /**
         * colors
         */
        initColorView();

        /***
         * styles
         */
        initStyleView();
    }

    private void onLoadData() {
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        for (CellText cell : cellWXB.getInfoCells()) {
            // Overwritten on every pass, so after the loop both fields reflect the last cell; with
            // no cells they keep whatever they held before.
            currentColor = cell.getFontColor();
            currentTypeface = cell.getFontStyle();
            TextPngDataHolder holder = new TextPngDataHolder(cell);
            holder.setListener(new TextPngDataHolder.WxItemEditListener() {
                @Override
                public void refresh() {
                    // Refreshes the preview with the whole CellWXB, not just this row's cell, and
                    // does nothing when no textEditor is attached.
                    if (textEditor != null) {
                        textEditor.onDone(cellWXB);
                    }
                }
            });
            dataHolders.add(holder);
        }
        mAdapter.setDataHolders(dataHolders);
    }

    @Override
    public void onColorChange(int color) {
        // The null check also guards the loop: with no textEditor the new colour is not written to
        // any cell.
        if (textEditor != null) {
            for (CellText cell : cellWXB.getInfoCells()) {
                cell.setFontColor(color);
            }
            textEditor.onDone(cellWXB);
        }
    }

    @Override
    public void onTypefaceChange(String typeface) {
        if (textEditor != null) {
            for (CellText cell : cellWXB.getInfoCells()) {
                cell.setFontStyle(typeface);
            }
            textEditor.onDone(cellWXB);
        }
    }

    @Override
    public void onTypefaceBoldChange(boolean isBold) {
        if (textEditor != null) {
            for (CellText cell : cellWXB.getInfoCells()) {
                cell.setBold(isBold);
            }
            textEditor.onDone(cellWXB);
        }
    }


    @Override
    public void onEditFinish() {
        // Empty or null content becomes an empty slot and every entry gets a trailing comma, so
        // cells "A", null, "C" give "A,,C,".
        String text = "";
        String hides = "";
        for (CellText cell : cellWXB.getInfoCells()) {
            String content = "";
            if (!TextUtils.isEmpty(cell.getContent())) {
                content = cell.getContent();
            }
            text = text + content + ",";
        }
        for (CellText cell : cellWXB.getInfoCells()) {
            // Visible cells are recorded as 0 and hidden ones as 1, so shown then hidden gives
            // "0,1,", in the same order as the text string.
            if (cell.isShow()) {
                hides = hides + "0" + ",";
            } else {
                hides = hides + "1" + ",";
            }
        }
        PreferenceConfig.setKeyValue("CellWXB_Info", text);
        PreferenceConfig.setKeyValue("CellWXB_Hide", hides);
    }

}
