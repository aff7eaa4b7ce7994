package com.lanritor.video.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.lanritor.video.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

/**
 * 位置列表的一行（单选）：名称与地址，选中的行显示勾选
 */
public class LocationDataHolder extends RecyclerDataHolder<PoiItem> {

    public LocationDataHolder(PoiItem item) {
        super(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_cell_location;
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, PoiItem item) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        TextView titleTextView = viewHolder.getView(R.id.tv_cell_location_title);
        TextView snippetTextView = viewHolder.getView(R.id.tv_cell_location_snippet);
        ImageView checkImageView = viewHolder.getView(R.id.iv_cell_location_check);
        titleTextView.setText(item.getTitle());
        snippetTextView.setText(item.getSnippet());
        snippetTextView.setVisibility(TextUtils.isEmpty(item.getSnippet()) ? View.GONE : View.VISIBLE);
        checkImageView.setVisibility(isChecked() ? View.VISIBLE : View.INVISIBLE);
    }
}
