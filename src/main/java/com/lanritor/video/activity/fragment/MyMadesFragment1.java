/*
 * Hosts two MyMadesFragment pages in a ViewPager, the first limited to videos and the second to
 * images, with a tab above for each page. Tapping a tab calls switchFragment, which scrolls the
 * pager. The page-change listener then restyles the tabs: the selected label becomes 20sp with its
 * focus view shown, and the other becomes 16sp with its focus view hidden. The page list is built
 * in initData, so initData must run before the pager needs its pages.
 */
package com.lanritor.video.activity.fragment;

import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanritor.video.R;
import com.green.mainlibrary.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyMadesFragment1 extends BaseFragment {

    private FrameLayout mTitleBackFrameLayout;
    private LinearLayout videoLinearLayout;
    private TextView videoTextView;
    private View videoFocusView;
    private LinearLayout imageLinearLayout;
    private TextView imageTextView;
    private View imageFocusView;
    private ViewPager mMainViewPager;

    /**
     * Stays -1 until initData sets it to 0; after that, both switchFragment and onPageSelected
     * keep it matched to the shown page.
     */
    private int mCurrentFragmentIndex = -1;
    private List<MyMadesFragment> mFragmentList = new ArrayList<>();
    MainFragmentStatePagerAdapter mMainFragmentStatePagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_mades1;
    }

    @Override
    protected void initView(View view) {
        mTitleBackFrameLayout = view.findViewById(R.id.fl_title_back);
        videoLinearLayout = view.findViewById(R.id.ll_video);
        videoTextView = view.findViewById(R.id.tv_video);
        videoFocusView = view.findViewById(R.id.view_focus_video);

        imageLinearLayout = view.findViewById(R.id.ll_image);
        imageTextView = view.findViewById(R.id.tv_image);
        imageFocusView = view.findViewById(R.id.view_focus_image);

        mMainViewPager = view.findViewById(R.id.vp_main);
    }

    @Override
    protected void initData() {
        // Each page's filter flag is set before the page is added, so it is already in place when
        // that page runs its own initData.
        MyMadesFragment videoFragment = new MyMadesFragment();
        videoFragment.setIsVideo(true);
        mFragmentList.add(videoFragment);

        MyMadesFragment imageFragment = new MyMadesFragment();
        imageFragment.setIsImage(true);
        mFragmentList.add(imageFragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mMainFragmentStatePagerAdapter = new MainFragmentStatePagerAdapter(getChildFragmentManager());
        mMainViewPager.setAdapter(mMainFragmentStatePagerAdapter);

        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentFragmentIndex = position;

                if (position == 0) {
                    videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    videoFocusView.setVisibility(View.VISIBLE);
                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    imageFocusView.setVisibility(View.INVISIBLE);

                } else if (position == 1) {
                    videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    videoFocusView.setVisibility(View.INVISIBLE);
                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    imageFocusView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A limit of 2 is more than the single other page, so both pages stay alive once they have
        // been created.
        mMainViewPager.setOffscreenPageLimit(2);

        // Setting the index to 0 first makes switchFragment(0) do nothing, so the pager stays on
        // its first page without a scroll and onPageSelected is not triggered by this call.
        mCurrentFragmentIndex = 0;
        switchFragment(mCurrentFragmentIndex);
    }

    @Override
    protected void initEvent() {
        videoLinearLayout.setOnClickListener(new View.OnClickListener() {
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
    }

    private void switchFragment(int index) {
        // Nothing happens when the index already matches; otherwise the pager smooth-scrolls, and
        // onPageSelected then updates the tab styles.
        if (mCurrentFragmentIndex != index) {
            mCurrentFragmentIndex = index;
            mMainViewPager.setCurrentItem(mCurrentFragmentIndex, true);
        }
    }

    // ViewPager.Adapter
    class MainFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MainFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances kept in mFragmentList rather than creating new ones.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null skips the adapter's own saved state for its pages, so none of it is
            // restored from this adapter after the host is recreated.
            return null;
        }
    }
}
