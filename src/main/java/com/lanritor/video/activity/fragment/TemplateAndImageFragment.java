/*
 * Hosts two pages, TemplateFragment at index 0 and JigsawShopFragment at index 1, in a ViewPager
 * under a two-tab header. Tapping a tab calls switchFragment, and swiping changes the page
 * directly. Both paths end in onPageSelected, which restyles the header. mCurrentFragmentIndex is
 * shared by switchFragment and onPageSelected, so a tap on the tab that is already shown does
 * nothing.
 */
package com.lanritor.video.activity.fragment;

import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanritor.video.R;
import com.green.mainlibrary.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版或图片选择Fragment
 */
public class TemplateAndImageFragment extends BaseFragment {

    /**
     * -1 means no page is selected yet, so the first switchFragment(0) is not dropped by its
     * same-index check.
     */
    private int mCurrentFragmentIndex = -1;
    /**
     * Built once in initView. The adapter reads it by position, so list order is page order: 0 is
     * the template page and 1 is the jigsaw page.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private LinearLayout templateLinearLayout;
    private TextView templateTextView;
    private View templateFocusView;

    private LinearLayout imageLinearLayout;
    private TextView imageTextView;
    private View imageFocusView;

    private ViewPager mainViewPager;
    private TemplateTypeFragmentStatePagerAdapter mainFragmentStatePagerAdapter;

    @Override
    protected void initView(View view) {
        templateLinearLayout = view.findViewById(R.id.ll_template);
        templateTextView = view.findViewById(R.id.tv_template);
        templateFocusView = view.findViewById(R.id.view_focus_template);

        imageLinearLayout = view.findViewById(R.id.ll_image);
        imageTextView = view.findViewById(R.id.tv_image);
        imageFocusView = view.findViewById(R.id.view_focus_image);

        //模版页面
        mainViewPager = view.findViewById(R.id.vp_main);
        TemplateFragment fragment = new TemplateFragment();
        JigsawShopFragment jigsawFragment = new JigsawShopFragment();
        fragments.add(fragment);
        fragments.add(jigsawFragment);
        mainFragmentStatePagerAdapter = new TemplateTypeFragmentStatePagerAdapter(getChildFragmentManager());
        mainViewPager.setAdapter(mainFragmentStatePagerAdapter);
        // A limit of 2 covers both pages, so neither page fragment is destroyed while swiping
        // between them.
        mainViewPager.setOffscreenPageLimit(2);

        // This call sets mCurrentFragmentIndex to 0, so later taps on the template tab are ignored
        // until another page is shown.
        switchFragment(0);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        templateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(0);
            }
        });

        imageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(1);
            }
        });

        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Also records pages reached by swiping, which keeps switchFragment's same-index
                // check correct.
                mCurrentFragmentIndex = i;
                // The selected tab gets 20sp text and a visible focus view, and the other tab gets
                // 16sp and an invisible one. Any index other than 0 or 1 leaves the header
                // unchanged.
                if (mCurrentFragmentIndex == 0) {
                    templateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    templateFocusView.setVisibility(View.VISIBLE);

                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    imageFocusView.setVisibility(View.INVISIBLE);
                } else if (mCurrentFragmentIndex == 1) {
                    templateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    templateFocusView.setVisibility(View.INVISIBLE);

                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    imageFocusView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_template_image;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Drops indices outside the list and the index already shown. For example, switchFragment(1)
     * while on page 1 returns at once. The index is stored before setCurrentItem, so
     * onPageSelected later writes the same value.
     */
    private void switchFragment(int index) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        if (mCurrentFragmentIndex == index) {
            return;
        }
        mCurrentFragmentIndex = index;
        mainViewPager.setCurrentItem(mCurrentFragmentIndex, true);
    }

    /**
     * Serves the existing instances from fragments instead of creating new ones, so getItem always
     * returns the objects built in initView.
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
