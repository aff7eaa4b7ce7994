/*
 * Shows the templates of one type in a two-column grid. setTemplate has to supply the type before
 * initData runs, otherwise no request is sent. initData asks for a single page of up to
 * KTemplatePageSize templates for the type's id. A non-empty result replaces templateList and
 * refreshes the adapter, and the adapter sizes each cell from the RecyclerView width. Tapping a
 * cell opens TemplateDetailActivity with the template bound to it.
 */
package com.lanritor.video.activity.fragment;

import android.graphics.Rect;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.lanritor.video.activity.TemplateDetailActivity;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.VideoModelTypeVo;
import com.lanritor.video.bean.response.VideoModelVo;
import com.lanritor.video.lib.RoundedCornersTransformation;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.green.mainlibrary.app.BaseFragment;

import java.util.List;

/**
 * 模版分类列表Fragment
 */
public class TemplateTypeFragment extends BaseFragment {

    /**
     * Sets both the grid span and the item width in onBindViewHolder.
     */
    public static final int KColumnCount = 2;//模版列数
    /**
     * Used as the item decoration offset on every side, in pixels, so two neighbouring cells are 2
     * × 20 = 40 px apart.
     */
    public static final int KItemSpace = 20;//间隔
    /**
     * Number of templates asked for in one request.
     */
    private final int KTemplatePageSize = 100;

    private TextView templateStateTextView;
    private VideoModelTypeVo templateType;
    /**
     * Page number sent with the request. Nothing in this class assigns it, so it keeps its default
     * of 0.
     */
    private int templatePageIndex;

    private RecyclerView templateRecycleView;

    private TemplateAdapter templateAdapter;
    private LinearLayoutManager templateLinearLayoutManager;

    /**
     * Stays null until a non-empty response arrives, and while it is null getItemCount returns 0.
     */
    private List<VideoModelVo.VideoBean> templateList;

    @Override
    protected void initView(View view) {
        templateRecycleView = view.findViewById(R.id.rcv_template);
        templateStateTextView = view.findViewById(R.id.tv_state);
        templateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        templateRecycleView.setHasFixedSize(true);
        templateRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        templateRecycleView.setVerticalScrollBarEnabled(true);
        // The adapter is kept across view recreation, so a list that was already loaded can be
        // attached to the new RecyclerView.
        if (templateAdapter == null) {
            templateAdapter = new TemplateAdapter();
        }
        // A GridLayoutManager is stored in a LinearLayoutManager field. This works because
        // GridLayoutManager extends LinearLayoutManager.
        templateLinearLayoutManager = new GridLayoutManager(getContext(), KColumnCount) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // 布局异常时只打印，不让列表崩溃
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returning null saves no layout state, so the scroll position is not restored when
            // the view is recreated.
            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }
        };
        // Prefetch is off and the view cache size is 0, so off-screen cells are not prepared ahead
        // or kept in the cache and are rebound when they scroll back into view.
        templateLinearLayoutManager.setInitialPrefetchItemCount(0);
        templateLinearLayoutManager.setItemPrefetchEnabled(false);
        templateRecycleView.setLayoutManager(templateLinearLayoutManager);
        templateRecycleView.setAdapter(templateAdapter);
        templateRecycleView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {
        // With no type set, no request is made and the state text keeps its layout value.
        if (templateType == null) {
            return;
        }
        MethodsRequest.getTemplateList(templatePageIndex, KTemplatePageSize, templateType.getId(), new BaseObserver<BaseEntity<VideoModelVo>>() {
            @Override
            public void onNext(BaseEntity<VideoModelVo> baseEntity) {
                if (baseEntity == null || baseEntity.getData() == null) {
                    templateStateTextView.setText("数据加载失败！");
                    return;
                }
                List<VideoModelVo.VideoBean> videoModelList = baseEntity.getData().getData();
                // A null or empty page shows the "no data" text and leaves any earlier list in
                // place.
                if (videoModelList == null || videoModelList.size() <= 0) {
                    templateStateTextView.setText("暂无数据！");
                    return;
                }
                templateStateTextView.setVisibility(View.INVISIBLE);
                // The new page replaces the list as a whole instead of being appended to it.
                templateList = videoModelList;
                templateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                templateStateTextView.setText("数据加载失败！");
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_type_template;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setTemplate(VideoModelTypeVo templateTypeVo) {
        templateType = templateTypeVo;
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * Applies the same space to all four sides of every item, including the outer edges of the
         * grid.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    private class TemplateAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View previewThumbItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
            return new PreviewThumbItemViewHolder(previewThumbItemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder previewThumbItemViewHolder = (PreviewThumbItemViewHolder) holder;
            // The size is recomputed on every bind from the RecyclerView's current width, so cells
            // follow width changes when they are rebound.
            ViewGroup.LayoutParams layoutParams = previewThumbItemViewHolder.itemView.getLayoutParams();
            // Each item has a gap on both sides. Example: a width of 740 px gives (740 - 80) / 2 =
            // 330 px. The height is 330 * 160 / 125 = 422 px, since integer division drops the
            // fraction.
            int itemViewWidth = (templateRecycleView.getWidth() - 2 * KColumnCount * KItemSpace) / KColumnCount;
            int itemViewHeight = itemViewWidth * 160 / 125;
            // A view without layout params gets new ones. Otherwise the existing params are
            // changed in place.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemViewWidth, itemViewHeight);
                previewThumbItemViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = itemViewWidth;
                layoutParams.height = itemViewHeight;
            }
            // The size is applied before this check, so a cell whose position has no data is still
            // sized but shows no content.
            if (templateList == null || position < 0 || position >= templateList.size()) {
                return;
            }
            VideoModelVo.VideoBean videoBean = templateList.get(position);
            // The bound bean is stored on the holder so that the click listener, created once in
            // the constructor, opens the template currently shown.
            previewThumbItemViewHolder.data = videoBean;
            previewThumbItemViewHolder.titleTextView.setText(videoBean.getTemplateName());
            // Glide loads the template picture into the thumbnail with a rounded-corner
            // transformation.
            Glide.with(getContext()).load(videoBean.getTemplatePic()).transform(new RoundedCornersTransformation(5, 0)).into(previewThumbItemViewHolder.thumbnailImageView);
        }

        /**
         * Matches templateList, so the grid stays empty until a load succeeds.
         */
        @Override
        public int getItemCount() {
            if (templateList == null) {
                return 0;
            }
            return templateList.size();
        }

        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnailImageView;
            private TextView titleTextView;

            private VideoModelVo.VideoBean data;

            public PreviewThumbItemViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnailImageView = itemView.findViewById(R.id.iv_template_thumbnail);
                titleTextView = itemView.findViewById(R.id.tv_template_title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // data is null until onBindViewHolder binds a template to this holder, and
                        // clicks before that are ignored.
                        if(data == null){
                            return;
                        }
                        TemplateDetailActivity.actionStart(getActivity(),data);
                    }
                });
            }

        }

    }

}
