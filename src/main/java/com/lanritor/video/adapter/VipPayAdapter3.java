/*
 * Shows purchasable goods as price rows with exactly one row marked selected. A click on a row's
 * price area moves the selection, rebinds every row so only that row stays selected, and then
 * passes the position to IPayClickedListener. The selection can also be set from outside through
 * setSelectedPosition.
 */
package com.lanritor.video.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.bean.response.GoodsInfoCliVo;
import com.lanritor.video.listener.IPayClickedListener;

import java.util.ArrayList;

public class VipPayAdapter3 extends RecyclerView.Adapter<VipPayAdapter3.ViewHolder> {

    private IPayClickedListener payClickedListener;
    private ArrayList<GoodsInfoCliVo> mVipTypeList = new ArrayList<>();
    /**
     * Defaults to 0, so the first row shows as selected until something else is chosen.
     */
    int selectedPosition;
    private Context context;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public VipPayAdapter3(Context context, IPayClickedListener payClickedListener) {
        this.context = context;
        this.payClickedListener = payClickedListener;
    }

    /**
     * Uses the given list itself, not a copy, so later changes by the caller show after a notify.
     */
    public VipPayAdapter3(Context context, IPayClickedListener payClickedListener, ArrayList<GoodsInfoCliVo> mVipTypeList) {
        this.context = context;
        this.payClickedListener = payClickedListener;
        this.mVipTypeList = mVipTypeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vip_type2, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VipPayAdapter3.ViewHolder viewHolder, final int position) {
        final GoodsInfoCliVo goodsInfo = mVipTypeList.get(position);
        viewHolder.priceTextView.setText("¥" + goodsInfo.getDisPrice());
        viewHolder.oldPriceTextView.setText("原价" + goodsInfo.getOrgPrice());
        viewHolder.subTitleTextView.setText(goodsInfo.getSubTitle());
        goodsInfo.getRecommend();
        viewHolder.rlPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the selection and refreshes all rows before calling the listener. That
                // listener must be non-null, since it is called without a check.
                selectedPosition = position;
                notifyDataSetChanged();
                payClickedListener.onClicked(position);
            }
        });
        if (selectedPosition != position) {
            viewHolder.rlPrice.setSelected(false);
        }

        // Selection state is set on every bind, because a reused holder may still carry the
        // selected state of another row.
        if (selectedPosition == position) {
            viewHolder.rlPrice.setSelected(true);
        } else {
            viewHolder.rlPrice.setSelected(false);

        }
    }

    @Override
    public int getItemCount() {
        return mVipTypeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView oldPriceTextView;
        RelativeLayout rlPrice;
        TextView priceTextView;
        TextView subTitleTextView;

        private ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            oldPriceTextView = view.findViewById(R.id.textView_old_price);
            // Draws the original price struck through.
            oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            rlPrice = view.findViewById(R.id.rl_price);
            priceTextView = view.findViewById(R.id.textView_price);
            subTitleTextView = view.findViewById(R.id.textView_sub_title);


        }


    }
}
