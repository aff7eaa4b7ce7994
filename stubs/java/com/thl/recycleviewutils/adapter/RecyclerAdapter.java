/*
 * Replacement for the maker's recycleviewutils library: a RecyclerView adapter whose rows are
 * RecyclerDataHolder objects.
 */
package com.thl.recycleviewutils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context mContext;
    protected final List<RecyclerDataHolder> mDataHolders = new ArrayList<>();
    /**
     * One view type per holder class, in order of first appearance.
     */
    private final List<Class<?>> mHolderTypes = new ArrayList<>();
    private final List<RecyclerDataHolder> mTypeSamples = new ArrayList<>();

    public RecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces all rows with a copy of the given list and redraws.
     */
    public void setDataHolders(List<? extends RecyclerDataHolder> dataHolders) {
        mDataHolders.clear();
        if (dataHolders != null) {
            mDataHolders.addAll(dataHolders);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerDataHolder holder = mDataHolders.get(position);
        int type = mHolderTypes.indexOf(holder.getClass());
        if (type < 0) {
            mHolderTypes.add(holder.getClass());
            mTypeSamples.add(holder);
            type = mHolderTypes.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mTypeSamples.get(viewType).onCreateViewHolder(mContext, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        final RecyclerDataHolder holder = mDataHolders.get(position);
        // 整行点击，eventId 为 0；holder 自己的绑定在其后，可以覆盖
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewHolder.getAdapterPosition();
                RecycleItemCallBack callBack = holder.getItemCallBack();
                if (pos != RecyclerView.NO_POSITION && callBack != null) {
                    callBack.onItemClick(pos, holder.getData(), 0);
                }
            }
        });
        holder.onBindViewHolder(mContext, position, viewHolder, holder.getData());
    }
}
