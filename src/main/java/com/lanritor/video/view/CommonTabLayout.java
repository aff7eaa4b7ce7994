/*
 * Horizontal bar whose children always split its width equally. Each addItem bundles a key, a view
 * and data into a TabItem and keeps it in add order. It also wires a click that only reports the
 * key and data to the click listener. Selection is separate from clicks: the caller passes a
 * position to setItemSelected, which keeps one selected index (-1 for none). Every state change
 * goes through applySelectState, which sets the view's selected flag and tells the select
 * listener.
 */
package com.lanritor.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单栏：子项平分宽度；点击子项回调其 key，选中状态由 setItemSelected(位置) 设置
 */
public class CommonTabLayout extends LinearLayout {

    /**
     * Items in add order; an index into this list is the position that setItemSelected and
     * mSelectedIndex use.
     */
    private final List<TabItem> mItems = new ArrayList<>();
    /**
     * Selected position, or -1 for none; it starts at -1, so items start unselected.
     */
    private int mSelectedIndex = -1;

    private OnTabItemClickListener mTabItemClickListener;
    private OnTabItemSelectListener mTabItemSelectListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * 添加子项
     *
     * @param key      子项标识，点击时回调
     * @param itemView 子项视图
     * @param data     附带数据，回调时原样返回
     */
    public void addItem(final int key, View itemView, final Object data) {
        final TabItem item = new TabItem(key, itemView, data);
        mItems.add(item);
        // Width 0 with weight 1 gives every child an equal share, e.g. four items on a 1080px bar
        // get 270px each.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        addView(itemView, params);
        // A click only reports; the selected state stays as it is until setItemSelected is called.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabItemClickListener != null) {
                    mTabItemClickListener.onClick(item.key, item.data);
                }
            }
        });
        // New items start unselected, and a select listener already set hears about them at once.
        applySelectState(item, false);
    }

    /**
     * 选中第 index 个子项（按添加顺序），其余取消选中；超出范围时全部取消选中
     */
    public void setItemSelected(int index) {
        // Out-of-range positions become -1, so e.g. setItemSelected(7) with five items clears the
        // current selection.
        if (index < 0 || index >= mItems.size()) {
            index = -1;
        }
        // Repeating the current position, including -1 when nothing is selected, makes no
        // callback.
        if (index == mSelectedIndex) {
            return;
        }
        // The old item is deselected before the new one is selected, so the listener sees false
        // and then true.
        if (mSelectedIndex >= 0) {
            applySelectState(mItems.get(mSelectedIndex), false);
        }
        mSelectedIndex = index;
        if (index >= 0) {
            applySelectState(mItems.get(index), true);
        }
    }

    public void setTabItemClickListener(OnTabItemClickListener listener) {
        mTabItemClickListener = listener;
    }

    /**
     * 设置后立即按当前状态回调每个子项
     */
    public void setTabItemSelectListener(OnTabItemSelectListener listener) {
        mTabItemSelectListener = listener;
        // Replays the state so a listener set after the items were added can bring their views up
        // to date.
        for (int i = 0; i < mItems.size(); i++) {
            applySelectState(mItems.get(i), i == mSelectedIndex);
        }
    }

    private void applySelectState(TabItem item, boolean isSelect) {
        // The view's selected flag drives state-list drawables and colors in the item view.
        item.itemView.setSelected(isSelect);
        if (mTabItemSelectListener != null) {
            mTabItemSelectListener.onSelect(item.itemView, isSelect, item.key, item.data);
        }
    }

    private static class TabItem {
        final int key;
        final View itemView;
        final Object data;

        TabItem(int key, View itemView, Object data) {
            this.key = key;
            this.itemView = itemView;
            this.data = data;
        }
    }

    public interface OnTabItemClickListener {
        void onClick(int key, Object data);
    }

    public interface OnTabItemSelectListener {
        void onSelect(View itemView, boolean isSelect, int key, Object data);
    }
}
