/*
 * Shows video template categories as a row of tabs above a swipeable pager, one page per category.
 * initData fetches the category list, skips hot-label entries, and for each remaining entry adds a
 * tab view and a TemplateTypeFragment. The entry is also appended to templateTypeList, so position
 * i in fragments and in templateTypeList refers to the same category. Tab clicks go through
 * switchFragment, which maps a category id to a pager index. Swipes report the new page through
 * onPageSelected. Both paths keep mCurrentFragmentIndex and the highlighted tab in step.
 */
package com.lanritor.video.activity;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanritor.video.R;
import com.lanritor.video.activity.fragment.TemplateTypeFragment;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.VideoModelTypeVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.Utils;
import com.lanritor.video.view.SpannableTabLayout;
import com.green.mainlibrary.app.BaseActivity;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频模板选择
 */
public class TemplateActivity extends BaseActivity {

    private TextView templateStateTextView;
    private FrameLayout titleBackFrameLayout;
    private SpannableTabLayout topTabLayout;
    private ViewPager mainViewPager;
    /**
     * Starts at -1 so the first switchFragment call always sees a different index and moves the
     * pager.
     */
    private int mCurrentFragmentIndex = -1
            ;
    /**
     * Holds the non-hot categories in tab order and is the lookup table switchFragment uses to
     * turn an id into an index.
     */
    private List<VideoModelTypeVo> templateTypeList;    //模板类型
    private TemplateTypeFragmentStatePagerAdapter mainFragmentStatePagerAdapter;
    /**
     * Backs the pager adapter; getItem and getCount read this list directly, so it must hold every
     * page before notifyDataSetChanged is called.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    protected void initView() {
        templateStateTextView = findViewById(R.id.tv_state);
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        topTabLayout = findViewById(R.id.ctl_top);
        mainViewPager = findViewById(R.id.vp_main);
        mainFragmentStatePagerAdapter = new TemplateTypeFragmentStatePagerAdapter(getSupportFragmentManager());
        mainViewPager.setAdapter(mainFragmentStatePagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so nearby category
        // fragments are not rebuilt on every swipe.
        mainViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void initData() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        MethodsRequest.getTemplateTypeList(new BaseObserver<BaseEntity<List<VideoModelTypeVo>>>() {
            @Override
            public void onNext(BaseEntity<List<VideoModelTypeVo>> response) {
                // A null response or null payload is treated like a network error: it shows the
                // failure text and a toast.
                if (response == null || response.getData() == null) {
                    templateStateTextView.setText("数据加载失败!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                    Toast.makeText(TemplateActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<VideoModelTypeVo> data = response.getData();
                if (data.size() <= 0) {
                    templateStateTextView.setText("暂无数据!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                    return;
                }
                // Reuses the list across loads by clearing it rather than replacing it.
                if (templateTypeList == null) {
                    templateTypeList = new ArrayList<>();
                } else {
                    templateTypeList.clear();
                }
                int leftMargin = Utils.dip2px(TemplateActivity.this, 15);
                // Used as a "not yet set" marker so that only the id of the first non-hot category
                // is recorded.
                int firstFragmentId = Integer.MIN_VALUE;
                boolean isAddVideoTypeItem = false;
                for (int i = 0; i < data.size(); i++) {
                    VideoModelTypeVo templateType = data.get(i);
                    // Hot-label categories get neither a tab nor a page, so they also never appear
                    // in templateTypeList.
                    if (templateType.isHotLabel()) {
                        continue;
                    }
                    if (firstFragmentId == Integer.MIN_VALUE) {
                        firstFragmentId = templateType.getId();
                    }
                    View tabItemView = LayoutInflater.from(TemplateActivity.this).inflate(R.layout.layout_item_template_tab, null);
                    TextView titleTextView = tabItemView.findViewById(R.id.tv_title);
                    titleTextView.setText(templateType.getTemplateTypeName());
                    // The margin test uses the raw response index. The entry at position 0 gets no
                    // left margin, and every later one gets 15dp converted to pixels.
                    if (i == 0) {
                        topTabLayout.addItem(templateType.getId(), tabItemView, 0, 0, 0, 0, templateType);
                    } else {
                        topTabLayout.addItem(templateType.getId(), tabItemView, leftMargin, 0, 0, 0, templateType);
                    }
                    //初始化Fragment
                    TemplateTypeFragment templateTypeFragment = new TemplateTypeFragment();
                    templateTypeFragment.setTemplate(templateType);
                    fragments.add(templateTypeFragment);
                    templateTypeList.add(templateType);
                    isAddVideoTypeItem = true;
                }
                // This flag stays false when every entry was hot-labelled, and that case shows the
                // same "no data" text as an empty list.
                if (isAddVideoTypeItem) {
                    templateStateTextView.setVisibility(View.INVISIBLE);
                    mainFragmentStatePagerAdapter.notifyDataSetChanged();
                    // Selects the first visible category. mCurrentFragmentIndex is still -1 here,
                    // so this scrolls to index 0 and highlights its tab.
                    switchFragment(firstFragmentId);
                } else {
                    templateStateTextView.setText("暂无数据!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                templateStateTextView.setText("数据加载失败!");
                templateStateTextView.setVisibility(View.VISIBLE);
                Toast.makeText(TemplateActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initEvent() {
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the swiped-to page so that a later tab click on the same category is
                // ignored by switchFragment.
                mCurrentFragmentIndex = position;
                //更新状态
                topTabLayout.setItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        topTabLayout.setTabItemClickListener(new SpannableTabLayout.OnTabItemClickListener() {
            @Override
            public void onClick(int id, Object tag) {
                // The tab passes back the category id given to addItem, not a position, so it must
                // be resolved through switchFragment.
                switchFragment(id);
            }
        });
        topTabLayout.setTabItemSelectListener(new SpannableTabLayout.OnTabItemSelectListener() {
            @Override
            public void onSelect(View v, boolean isSelect, int index, Object tag) {
                // Selection callbacks may arrive without a view; styling is skipped then.
                if (v == null) {
                    return;
                }
                TextView titleTextView = v.findViewById(R.id.tv_title);
                // The selected tab gets the purple rounded background and white text, and others
                // revert to the grey background and dark text.
                if (isSelect) {
                    v.setBackgroundResource(R.drawable.shape_round_half_8b5aff);
                    titleTextView.setTextColor(Color.WHITE);
                } else {
                    v.setBackgroundResource(R.drawable.shape_round_half_f6f6f6);
                    titleTextView.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Finds the first category whose id matches, for example ids [7, 9] and id 9 give index 1. An
     * unknown id does nothing. Selecting the page that is already current also does nothing, so no
     * redundant scroll or tab update occurs.
     */
    private void switchFragment(int id) {
        int index = -1;
        for (int i = 0; i < templateTypeList.size(); i++) {
            if (templateTypeList.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        if (mCurrentFragmentIndex != index) {
            mCurrentFragmentIndex = index;
            mainViewPager.setCurrentItem(index, true);
            //更新状态
            topTabLayout.setItemSelected(index);
        }
    }

    /**
     * Serves pages straight from the activity's fragments list, so its count and order follow that
     * list.
     */
    class TemplateTypeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        public TemplateTypeFragmentStatePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            // Returns no saved state, so this adapter stores nothing about its fragments for later
            // restoration.
            return null;
        }

    }
}
