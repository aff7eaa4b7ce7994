/*
 * Shows the user's collected templates in a two-column grid, loaded by one request for page 0 of
 * up to 100 items, and opens a template's detail screen when an item is tapped. initView builds
 * the grid and adapter. initData fills the shared templateList and marks every entry collected,
 * and the adapter reads that same list to count and bind items. onResume then drops any entry
 * whose collected flag has since been cleared. The state text stands in for the grid when loading
 * fails or the list is empty.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.VideoModelVo;
import com.lanritor.video.lib.RoundedCornersTransformation;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.green.mainlibrary.app.BaseActivity;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.List;

/**
 * @describe :我收藏的模板
 */
public class MyTemplateCollectionActivity extends BaseActivity {
	/**
	 * Gap in pixels that SpacesItemDecoration puts on every side of each item; onBindViewHolder
	 * subtracts it twice per column when sizing items, so the two must change together.
	 */
	public static final int KItemSpace = 10;
	/**
	 * Used both by the GridLayoutManager and by the item width formula, so the computed width
	 * always matches the real column count.
	 */
	public static final int KColumnCount = 2;

	private FrameLayout titleBackFrameLayout;

	private RecyclerView templateRecycleView;
	private TemplateAdapter templateAdapter;
	private LinearLayoutManager templateLinearLayoutManager;

	/**
	 * Never assigned here, so it keeps its default 0 and the only request asks for the first page.
	 */
	private int templatePageIndex;
	/**
	 * Only one request is made, so the grid holds at most what this single page returns.
	 */
	private final int KTemplatePageSize = 100;

	private TextView templateStateTextView;

	/**
	 * Null until the first non-empty response arrives; the adapter reports zero items and onResume
	 * does nothing while it is null.
	 */
	private List<VideoModelVo.VideoBean> templateList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_template_collection;
	}

	@Override
	protected void initView() {
		StatusBarUtils.setFullView(this).setTextBlack(false);

		titleBackFrameLayout = findViewById(R.id.fl_title_back);
		templateRecycleView = findViewById(R.id.rcv_template);
		templateStateTextView = findViewById(R.id.tv_state);
		templateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
		templateRecycleView.setHasFixedSize(true);

		templateRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		templateRecycleView.setVerticalScrollBarEnabled(true);

		if (templateAdapter == null) {
			templateAdapter = new TemplateAdapter();
		}
		(templateLinearLayoutManager = new GridLayoutManager(this, KColumnCount) {
			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
				// Any exception thrown while laying out children is printed and swallowed, so a
				// failed layout pass leaves the grid as it was instead of ending the activity.
				try {
					super.onLayoutChildren(recycler, state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Nullable
			@Override
			public Parcelable onSaveInstanceState() {
				// Returning null means no scroll position is saved, so a recreated screen starts
				// at the top.
				return null;
			}
		}).setInitialPrefetchItemCount(0);
		// With prefetch off and the view cache at zero, every item that scrolls into view is bound
		// again, which re-runs the width and height calculation against the current grid width.
		templateLinearLayoutManager.setItemPrefetchEnabled(false);
		templateRecycleView.setLayoutManager(templateLinearLayoutManager);


		templateRecycleView.setAdapter(templateAdapter);
		templateRecycleView.setItemViewCacheSize(0);
	}

	@Override
	protected void initData() {


		MethodsRequest.getUserCollections(templatePageIndex, KTemplatePageSize, new BaseObserver<BaseEntity<VideoModelVo>>() {
			@Override
			public void onNext(BaseEntity<VideoModelVo> videoModelVoBaseEntity) {
				// A missing body or payload counts as a failure; the state text stays visible and
				// the list stays null.
				if (videoModelVoBaseEntity == null || videoModelVoBaseEntity.getData() == null) {
					templateStateTextView.setText("数据加载失败！");
					return;
				}

				// This local shadows the field; the field is only replaced when the result has
				// items.
				List<VideoModelVo.VideoBean> templateList = videoModelVoBaseEntity.getData().getData();
				if (templateList == null || templateList.size() <= 0) {
					templateStateTextView.setText("暂无数据！");
				} else {
					templateStateTextView.setVisibility(View.INVISIBLE);
					// Each bean is flagged collected so onResume keeps it until something clears
					// that flag on the same object.
					MyTemplateCollectionActivity.this.templateList = templateList;
					for (VideoModelVo.VideoBean videoBean :MyTemplateCollectionActivity.this.templateList) {
						videoBean.setCollected(true);
					}
					templateAdapter.notifyDataSetChanged();
				}


			}

			@Override
			public void onError(Throwable e) {
				// Network or parsing errors show the same failure text as an empty body.
				templateStateTextView.setText("数据加载失败！");
			}
		});

	}

	@Override
	protected void initEvent() {
		titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public static void actionStart(Activity activity) {
		Intent intent = new Intent(activity, MyTemplateCollectionActivity.class);
		activity.startActivity(intent);
	}

	private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			// Every side gets the full space, so two neighbouring items end up 2 * space apart,
			// which is what the width formula in onBindViewHolder assumes.
			outRect.left = space;
			outRect.top = space;
			outRect.right = space;
			outRect.bottom = space;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(templateList != null && templateAdapter != null) {
			// Walks backwards so a removal only shifts indexes already visited; each
			// notifyItemRemoved therefore gets the right position. For [A, B, C] with B no longer
			// collected: i=2 keeps C, i=1 removes B and notifies position 1, i=0 keeps A.
			for (int i = templateList.size() - 1; i >= 0; i--) {
				if(!templateList.get(i).isCollected()) {
					templateList.remove(i);
					templateAdapter.notifyItemRemoved(i);
				}
			}
			// The state text was made INVISIBLE after a successful load, so it has to be shown
			// again once the last entry is removed.
			if(templateList.size() <= 0) {
				templateStateTextView.setText("暂无数据！");
				templateStateTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class TemplateAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
			return new PreviewThumbItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			PreviewThumbItemViewHolder tempVH = (PreviewThumbItemViewHolder) holder;
			//按列数和间距计算条目宽度，高度按 160:125 的比例
			final ViewGroup.LayoutParams templateItemViewLayoutParams = tempVH.itemView.getLayoutParams();
			// Width is the grid width minus a gap on both sides of each column, split evenly. With a
			// 1080 px grid: (1080 - 10 * 4) / 2 = 520, and height 520 * 160 / 125 = 665.
			final int width = (templateRecycleView.getWidth() - KItemSpace * 2 * KColumnCount) / KColumnCount;
			final int height = width * 160 / 125;
			// Inflating with the parent normally produces layout params, so the in-place edit in
			// the else branch is the usual path.
			if (templateItemViewLayoutParams == null) {
				ViewGroup.LayoutParams newLayoutParams = new ViewGroup.LayoutParams(width, height);
				tempVH.itemView.setLayoutParams(newLayoutParams);
			} else {
				templateItemViewLayoutParams.width = width;
				templateItemViewLayoutParams.height = height;
			}


			// Sizing has already been applied above, so even an out-of-range position gets a
			// correctly sized, empty cell.
			if (templateList == null || position < 0 || position >= templateList.size()) {
				return;
			}
			VideoModelVo.VideoBean bean = templateList.get(position);
			// Kept on the holder so the click listener set up in its constructor can open the bean
			// that is bound now.
			tempVH.data = bean;
			tempVH.titleTextView.setText(bean.getTemplateName());
			Glide.with(MyTemplateCollectionActivity.this)
					.load(bean.getTemplatePic())
					.transform(new RoundedCornersTransformation(5, 0))
					.into(tempVH.thumbnailImageView);
		}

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
					public void onClick(View v) {
						// Data is null when the holder was only sized and never filled with a
						// bean.
						if (data == null) {
							return;
						}
						//模板详情
						TemplateDetailActivity.actionStart(MyTemplateCollectionActivity.this, data);
					}
				});
			}
		}
	}

}
