// Replacement for the maker's com.newwatermarker.camera module: the grid of collage templates
// (preview picture, name, picture count, VIP badge). Item height follows the container size the
// host reports.
package com.newwatermarker.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.newwatermarker.camera.bean.WaterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图模板列表Adapter（两列网格）
 */
public class JigsawAdapter extends RecyclerView.Adapter<JigsawAdapter.JigsawViewHolder> {
    private static final int KSpanCount = 2;

    private final List<WaterModel> mWaterModelList = new ArrayList<>();
    private OnGetContainerViewOrientSizeListener mOnGetContainerViewOrientSizeListener;
    private OnItemClickListener mOnItemClickListener;

    public JigsawAdapter(ArrayList<WaterModel> waterModelList) {
        if (waterModelList != null) mWaterModelList.addAll(waterModelList);
    }

    public void setWaterModelList(List<WaterModel> waterModelList) {
        mWaterModelList.clear();
        if (waterModelList != null) mWaterModelList.addAll(waterModelList);
        notifyDataSetChanged();
    }

    public void setOnGetContainerViewOrientSizeListener(OnGetContainerViewOrientSizeListener listener) {
        mOnGetContainerViewOrientSizeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mWaterModelList.size();
    }

    @NonNull
    @Override
    public JigsawViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new JigsawViewHolder(new ItemLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull JigsawViewHolder holder, int position) {
        final WaterModel model = mWaterModelList.get(position);
        String name = model.getF_MarkName() == null ? "" : model.getF_MarkName();
        holder.nameTextView.setText(name + "（" + model.getF_IsDefault() + "张）");
        holder.vipTextView.setVisibility(model.isVip() ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(model.getF_MarkThumbUrl())) {
            Glide.with(holder.previewImageView).load(model.getF_MarkThumbUrl()).into(holder.previewImageView);
        } else {
            holder.previewImageView.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null) return;
                if (model.isVip() && !mOnItemClickListener.isVipUser()) {
                    mOnItemClickListener.onClickVip();
                } else {
                    mOnItemClickListener.onItemClickListener(model);
                }
            }
        });
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 条目布局：高度为容器尺寸按列数均分，容器尺寸未知时与宽度相同
     */
    private class ItemLayout extends FrameLayout {
        ItemLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int containerSize = mOnGetContainerViewOrientSizeListener == null ? 0
                    : mOnGetContainerViewOrientSizeListener.onGetContainerViewOrientSize();
            int height = containerSize > 0 ? containerSize / KSpanCount : MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    static class JigsawViewHolder extends RecyclerView.ViewHolder {
        final ImageView previewImageView;
        final TextView nameTextView;
        final TextView vipTextView;

        JigsawViewHolder(FrameLayout root) {
            super(root);
            Context context = root.getContext();
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#F2F2F2"));
            bg.setCornerRadius(dp(context, 6));
            root.setBackground(bg);
            previewImageView = new ImageView(context);
            previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int pad = dp(context, 8);
            imageLp.setMargins(pad, pad, pad, dp(context, 30));
            root.addView(previewImageView, imageLp);
            nameTextView = new TextView(context);
            nameTextView.setTextColor(Color.parseColor("#333333"));
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            nameTextView.setGravity(Gravity.CENTER);
            nameTextView.setSingleLine(true);
            FrameLayout.LayoutParams nameLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 30), Gravity.BOTTOM);
            root.addView(nameTextView, nameLp);
            vipTextView = new TextView(context);
            vipTextView.setText("VIP");
            vipTextView.setTextColor(Color.WHITE);
            vipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            GradientDrawable vipBg = new GradientDrawable();
            vipBg.setColor(Color.parseColor("#FE4953"));
            vipBg.setCornerRadius(dp(context, 3));
            vipTextView.setBackground(vipBg);
            vipTextView.setPadding(dp(context, 4), dp(context, 1), dp(context, 4), dp(context, 1));
            FrameLayout.LayoutParams vipLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            vipLp.setMargins(0, dp(context, 4), dp(context, 4), 0);
            root.addView(vipTextView, vipLp);
        }
    }

    /**
     * 获取容器尺寸
     */
    public interface OnGetContainerViewOrientSizeListener {
        int onGetContainerViewOrientSize();
    }

    /**
     * 条目点击
     */
    public interface OnItemClickListener {
        void onItemClickListener(WaterModel waterModel);

        void onClickVip();

        /**
         * 当前用户是否会员：会员点VIP模板与点普通模板相同
         */
        default boolean isVipUser() {
            return false;
        }
    }
}
