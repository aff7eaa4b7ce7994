/*
 * Replacement for the maker's recycleviewutils library: a RecyclerAdapter where at most one row
 * is checked.
 */
package com.thl.recycleviewutils.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;

import java.util.List;

/**
 * Each row's holder sees its state through RecyclerDataHolder.isChecked() when bound. New rows
 * (setDataHolders) start with none checked.
 */
public class RecyclerRadioAdapter extends RecyclerAdapter {

    private int mSelectedPosition = RecyclerView.NO_POSITION;

    public RecyclerRadioAdapter(Context context) {
        super(context);
    }

    @Override
    public void setDataHolders(List<? extends RecyclerDataHolder> dataHolders) {
        mSelectedPosition = RecyclerView.NO_POSITION;
        if (dataHolders != null) {
            for (RecyclerDataHolder holder : dataHolders) {
                holder.setChecked(false);
            }
        }
        super.setDataHolders(dataHolders);
    }

    /**
     * Checks the row at position and unchecks the others, redraws, and reports
     * onItemCheck(position, data, true) to the checked row's callback.
     */
    @SuppressWarnings("unchecked")
    public void selectPosition(int position) {
        if (position < 0 || position >= mDataHolders.size()) {
            return;
        }
        mSelectedPosition = position;
        for (int i = 0; i < mDataHolders.size(); i++) {
            mDataHolders.get(i).setChecked(i == position);
        }
        notifyDataSetChanged();
        RecyclerDataHolder holder = mDataHolders.get(position);
        RecycleItemCallBack callBack = holder.getItemCallBack();
        if (callBack != null) {
            callBack.onItemCheck(position, holder.getData(), true);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        mDataHolders.get(position).setChecked(position == mSelectedPosition);
        super.onBindViewHolder(viewHolder, position);
    }
}
