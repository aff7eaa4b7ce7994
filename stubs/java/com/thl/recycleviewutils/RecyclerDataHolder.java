/*
 * Replacement for the maker's recycleviewutils library: one row of a RecyclerAdapter, holding its
 * data and knowing how to make and fill its view.
 */
package com.thl.recycleviewutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A subclass gives its row layout (getLayoutId) and fills the row in onBindViewHolder. Rows of
 * the same holder class share one view type, so onCreateViewHolder of any instance may make the
 * view for all of them. A tap on the row is reported to the item callback as
 * onItemClick(position, data, 0) by the adapter; onBindViewHolder may set other listeners.
 */
public abstract class RecyclerDataHolder<T> {

    private T mData;
    private boolean mChecked;
    private RecycleItemCallBack<T> mItemCallBack;

    public RecyclerDataHolder(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * 行布局
     */
    public abstract int getLayoutId();

    /**
     * Makes the row's view holder from the inflated layout. Override it to keep the row's views
     * in fields of an own holder class.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new RecyclerViewHolder(itemView);
    }

    /**
     * 绑定数据
     */
    public abstract void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, T data);

    public void setItemCallBack(RecycleItemCallBack<T> itemCallBack) {
        mItemCallBack = itemCallBack;
    }

    public RecycleItemCallBack<T> getItemCallBack() {
        return mItemCallBack;
    }

    /**
     * Whether the row is the checked one of a RecyclerRadioAdapter; that adapter sets it before
     * each bind.
     */
    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
