/*
 * Loads the template types from the network and builds one tab plus one TemplateTypeFragment for
 * every type that is not a hot label. It shows a state text when loading fails or when nothing is
 * left. Tabs are keyed by type id and the pager by position. switchFragment turns an id into a
 * position by looking it up in templateTypeList, which is filled in the same order as fragments.
 * Tab clicks and pager swipes both lead to setItemSelected, and the tab select listener then
 * restyles the chosen and released tabs.
 */
package com.lanritor.video.activity.fragment;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanritor.video.R;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.VideoModelTypeVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.Utils;
import com.lanritor.video.view.SpannableTabLayout;
import com.green.mainlibrary.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版列表
 */
public class TemplateFragment extends BaseFragment {

    /**
     * -1 means no page is selected yet, so the first switchFragment after loading always moves the
     * pager.
     */
    private int mCurrentFragmentIndex = -1;

    /**
     * Appended in onNext in the same order as templateTypeList, so position i in both lists refers
     * to the same type.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private TextView templateStateTextView;

    private SpannableTabLayout topTabLayout;
    private ViewPager mainViewPager;
    private TemplateTypeFragmentStatePagerAdapter mainFragmentStatePagerAdapter;

    /**
     * Stays null until the first response that has data. switchFragment reads it to map a tab id
     * to a pager position.
     */
    private List<VideoModelTypeVo> templateTypeList;

    @Override
    protected void initView(View view) {
        templateStateTextView = view.findViewById(R.id.tv_state);
        topTabLayout = view.findViewById(R.id.ctl_top);
        mainViewPager = view.findViewById(R.id.vp_main);
        mainFragmentStatePagerAdapter = new TemplateTypeFragmentStatePagerAdapter(getChildFragmentManager());
        mainViewPager.setAdapter(mainFragmentStatePagerAdapter);
        mainViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initData() {
        MethodsRequest.getTemplateTypeList(new BaseObserver<BaseEntity<List<VideoModelTypeVo>>>() {
            @Override
            public void onNext(BaseEntity<List<VideoModelTypeVo>> baseEntity) {
                // A missing response or missing data counts as a failure: the state text is shown
                // and a toast appears.
                if (baseEntity == null || baseEntity.getData() == null) {
                    templateStateTextView.setText("数据加载失败!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<VideoModelTypeVo> data = baseEntity.getData();
                // An empty list shows the "no data" text and adds no tabs.
                if (data.size() <= 0) {
                    templateStateTextView.setText("暂无数据!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                    return;
                }

                // The list is reused across responses, and clearing it drops the types from an
                // earlier load before the new ones are appended.
                if (templateTypeList == null) {
                    templateTypeList = new ArrayList<>();
                } else {
                    templateTypeList.clear();
                }

                // A 15dp gap before every tab except the first one added.
                int topTabSpacing = Utils.dip2px(getContext(), 15);

                // Integer.MIN_VALUE marks that no id has been chosen yet. The first non-hot type
                // becomes the initial selection. For example, for types with ids 3 (hot), 7 and 9,
                // selectId ends as 7.
                int selectId = Integer.MIN_VALUE;
                boolean hasItems = false;
                for (int i = 0; i < data.size(); i++) {
                    final VideoModelTypeVo typeVo = data.get(i);
                    // Hot-label types get no tab, no page and no entry in templateTypeList, so tab
                    // ids and pager positions skip them.
                    if (typeVo.isHotLabel()) {
                        continue;
                    }
                    if (selectId == Integer.MIN_VALUE) {
                        selectId = typeVo.getId();
                    }

                    View topItemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_template_tab, null);
                    TextView textView = topItemView.findViewById(R.id.tv_title);
                    textView.setText(typeVo.getTemplateTypeName());
                    if (!hasItems) {
                        topTabLayout.addItem(typeVo.getId(), topItemView, 0, 0, 0, 0, typeVo);
                    } else {
                        topTabLayout.addItem(typeVo.getId(), topItemView, topTabSpacing, 0, 0, 0, typeVo);
                    }

                    TemplateTypeFragment fragment = new TemplateTypeFragment();
                    // The type must be set before the pager creates the page, because
                    // TemplateTypeFragment's initData returns without loading when no type is set.
                    fragment.setTemplate(typeVo);
                    fragments.add(fragment);
                    templateTypeList.add(typeVo);

                    hasItems = true;
                }

                // hasItems stays false when every type is a hot label, and then the "no data" text
                // is shown instead.
                if (hasItems) {
                    templateStateTextView.setVisibility(View.INVISIBLE);
                    // The adapter is notified before switchFragment, so the pager already knows
                    // the new page count when setCurrentItem runs.
                    mainFragmentStatePagerAdapter.notifyDataSetChanged();
                    // Since mCurrentFragmentIndex starts at -1, the first selected id always
                    // differs from it. For ids [7, 9], id 7 maps to index 0, and both the pager
                    // and the tab move to 0.
                    switchFragment(selectId);
                } else {
                    templateStateTextView.setText("暂无数据!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                templateStateTextView.setText("数据加载失败!");
                templateStateTextView.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void initEvent() {
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // setItemSelected is given the pager position here, the same argument
                // switchFragment passes it.
                mCurrentFragmentIndex = i;
                topTabLayout.setItemSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        topTabLayout.setTabItemClickListener(new SpannableTabLayout.OnTabItemClickListener() {
            @Override
            public void onClick(int id, Object data) {
                // The tab click reports the type id it was added with, not its position, so
                // switchFragment looks up the position.
                switchFragment(id);
            }
        });

        topTabLayout.setTabItemSelectListener(new SpannableTabLayout.OnTabItemSelectListener() {
            @Override
            public void onSelect(View itemView, boolean isSelect, int id, Object data) {
                // When itemView is null there is no tab to restyle, so the callback returns.
                if (itemView == null) {
                    return;
                }
                TextView textView = itemView.findViewById(R.id.tv_title);
                // The selected tab gets a purple rounded background and white text. The other tabs
                // get a light grey background and dark grey text.
                if (isSelect) {
                    itemView.setBackgroundResource(R.drawable.shape_round_half_8b5aff);
                    textView.setTextColor(Color.WHITE);
                } else {
                    itemView.setBackgroundResource(R.drawable.shape_round_half_f6f6f6);
                    textView.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_template;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs only after onNext has filled templateTypeList, because it is called from onNext and
     * from clicks on tabs that onNext created. It searches linearly for the id, so for ids [7, 9]
     * an id of 9 gives index 1. An unknown id or the current index changes nothing.
     */
    private void switchFragment(int id) {
        int selectIndex = -1;
        for (int i = 0; i < templateTypeList.size(); i++) {
            if (templateTypeList.get(i).getId() == id) {
                selectIndex = i;
                break;
            }
        }
        if (selectIndex < 0) {
            return;
        }
        if (mCurrentFragmentIndex != selectIndex) {
            mCurrentFragmentIndex = selectIndex;
            mainViewPager.setCurrentItem(selectIndex, true);
            topTabLayout.setItemSelected(selectIndex);
        }
    }

    /**
     * Works like the adapter in TemplateAndImageFragment: it serves the instances already held in
     * fragments by position.
     */
    class TemplateTypeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public TemplateTypeFragmentStatePagerAdapter(FragmentManager fm) {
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

        /**
         * Returning null gives the ViewPager no adapter state to save, so page fragment states are
         * not restored from it.
         */
        @Nullable
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

}
