/*
 * Horizontally scrolling tab strip. Items sit in one inner LinearLayout, each at its own width
 * with caller-given margins, and are kept in add order as TabItems. A click only reports the
 * item's id and data. setItemSelected keeps one selected index (-1 for none) and updates views
 * through applySelectState. It then scrolls so the selected item sits near the middle. Setting the
 * select listener replays the current state for every item.
 */
package com.lanritor.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部可横向滑动的标签栏：每个子项可设外边距；点击子项回调其 id，选中状态由 setItemSelected(位置) 设置
 */
public class SpannableTabLayout extends HorizontalScrollView {

    /**
     * A HorizontalScrollView holds a single direct child, so every item view is added to this
     * container instead.
     */
    private final LinearLayout mContainer;
    private final List<TabItem> mItems = new ArrayList<>();
    /**
     * Selected position, or -1 for none; new items start unselected.
     */
    private int mSelectedIndex = -1;

    private OnTabItemClickListener mTabItemClickListener;
    private OnTabItemSelectListener mTabItemSelectListener;

    public SpannableTabLayout(Context context) {
        this(context, null);
    }

    public SpannableTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpannableTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Width WRAP_CONTENT lets the row grow wider than the strip, which is what makes it
        // scroll.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 添加子项
     *
     * @param id       子项标识，点击时回调
     * @param itemView 子项视图
     * @param data     附带数据，回调时原样返回
     */
    public void addItem(final int id, View itemView, int leftMargin, int topMargin, int rightMargin, int bottomMargin, final Object data) {
        final TabItem item = new TabItem(id, itemView, data);
        mItems.add(item);
        // Unlike the equal-width bar, each item keeps its own width plus the given margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        mContainer.addView(itemView, params);
        // A click only reports the id; selection changes only through setItemSelected.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabItemClickListener != null) {
                    mTabItemClickListener.onClick(item.id, item.data);
                }
            }
        });
        // New items start unselected, and a select listener already set hears about them.
        applySelectState(item, false);
    }

    /**
     * 选中第 index 个子项（按添加顺序）并滑动到可见，其余取消选中；超出范围时全部取消选中
     */
    public void setItemSelected(int index) {
        // Out-of-range positions become -1, which clears the selection.
        if (index < 0 || index >= mItems.size()) {
            index = -1;
        }
        // Repeating the current position, including -1 when nothing is selected, makes no callback
        // and no scroll.
        if (index == mSelectedIndex) {
            return;
        }
        // The old item is deselected before the new one, so the listener sees false and then true.
        if (mSelectedIndex >= 0) {
            applySelectState(mItems.get(mSelectedIndex), false);
        }
        mSelectedIndex = index;
        if (index >= 0) {
            final TabItem item = mItems.get(index);
            applySelectState(item, true);
            // Posted so that getLeft and getWidth are read later rather than during this call,
            // giving a pending layout of new items the chance to run first.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centers the item: left 600, width 100, strip 400 gives 600 - 150 = 450; left
                    // 20 gives -130, which Math.max clamps to 0.
                    int scrollX = item.itemView.getLeft() - (getWidth() - item.itemView.getWidth()) / 2;
                    smoothScrollTo(Math.max(0, scrollX), 0);
                }
            });
        }
    }

    public void setTabItemClickListener(OnTabItemClickListener listener) {
        mTabItemClickListener = listener;
    }

    /**
     * 设置后立即按当前状态回调每个子项
     */
    public void setTabItemSelectListener(OnTabItemSelectListener listener) {
        // Replays the state so a listener set after the items were added can bring their views up
        // to date.
        mTabItemSelectListener = listener;
        for (int i = 0; i < mItems.size(); i++) {
            applySelectState(mItems.get(i), i == mSelectedIndex);
        }
    }

    private void applySelectState(TabItem item, boolean isSelect) {
        // The selected flag drives state-list drawables in the item view.
        item.itemView.setSelected(isSelect);
        if (mTabItemSelectListener != null) {
            mTabItemSelectListener.onSelect(item.itemView, isSelect, item.id, item.data);
        }
    }

    /**
     * Keeps the id, view and data together, so clicks and select callbacks return the values
     * passed to addItem.
     */
    private static class TabItem {
        final int id;
        final View itemView;
        final Object data;

        TabItem(int id, View itemView, Object data) {
            this.id = id;
            this.itemView = itemView;
            this.data = data;
        }
    }

    public interface OnTabItemClickListener {
        void onClick(int id, Object data);
    }

    public interface OnTabItemSelectListener {
        void onSelect(View itemView, boolean isSelect, int id, Object data);
    }
}
