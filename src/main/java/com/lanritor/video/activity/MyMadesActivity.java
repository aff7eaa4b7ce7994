/*
 * Shows the user's saved works as three pages (video, image and audio), each a MyMadesFragment
 * flagged for one kind, under a header of three tabs. Header clicks call switchFragment with a
 * fixed index. Swipes run onPageSelected, which restyles the header, and both paths write
 * mCurrentFragmentIndex. Back, from either the title button or the system key, just finishes the
 * screen.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.lanritor.video.activity.fragment.MyMadesFragment;
import com.green.mainlibrary.app.BaseActivity;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class MyMadesActivity extends BaseActivity {
    private FrameLayout mTitleBackFrameLayout; //返回
    private ViewPager mMainViewPager;
    MainFragmentStatePagerAdapter mMainFragmentStatePagerAdapter;
    private TextView videoTextView;
    private LinearLayout videoLinearLayout;
    private View videoFocusView;
    private TextView imageTextView;
    private LinearLayout imageLinearLayout;
    private View imageFocusView;
    private TextView audioTextView;
    private LinearLayout audioLinearLayout;
    private View audioFocusView;

    /**
     * Pager index now shown. initData sets it to 0 before its own switchFragment(0), so that call
     * changes nothing and the pager stays on its first page.
     */
    private int mCurrentFragmentIndex = -1;
    /**
     * The order fixes the pager positions 0 video, 1 image and 2 audio, which match the indexes
     * the header clicks pass.
     */
    private List<MyMadesFragment> mFragmentList = new ArrayList<>();

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, MyMadesActivity.class);
        context.startActivity(intent);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_my_mades;
    }

    @Override protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);

        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        videoLinearLayout = findViewById(R.id.ll_video);
        videoTextView = findViewById(R.id.tv_video);
        videoFocusView = findViewById(R.id.view_focus_video);
        imageLinearLayout = findViewById(R.id.ll_image);
        imageTextView = findViewById(R.id.tv_image);
        imageFocusView = findViewById(R.id.view_focus_image);
        audioLinearLayout = findViewById(R.id.ll_audio);
        audioTextView = findViewById(R.id.tv_audio);
        audioFocusView = findViewById(R.id.view_focus_audio);
        mMainViewPager = findViewById(R.id.vp_main);
    }

    @Override protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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
        audioLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(2);
            }
        });
    }

    @Override protected void initData() {
        MyMadesFragment videoFragment = new MyMadesFragment();
        // Each fragment gets exactly one kind flag before it is added.
        videoFragment.setIsVideo(true);
        mFragmentList.add(videoFragment);
        MyMadesFragment imageFragment = new MyMadesFragment();
        imageFragment.setIsImage(true);
        mFragmentList.add(imageFragment);
        MyMadesFragment audioFragment = new MyMadesFragment();
        audioFragment.setIsAudio(true);
        mFragmentList.add(audioFragment);

        mMainFragmentStatePagerAdapter = new MainFragmentStatePagerAdapter(getSupportFragmentManager());
        mMainViewPager.setAdapter(mMainFragmentStatePagerAdapter);
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab is drawn at 20sp with its focus bar VISIBLE, and the other two
                // at 16sp with their bars INVISIBLE so the layout keeps their space. A position
                // outside 0 to 2 changes nothing.
                mCurrentFragmentIndex = position;
                if(position == 0){
                    videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                    videoFocusView.setVisibility(View.VISIBLE);

                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    imageFocusView.setVisibility(View.INVISIBLE);

                    audioTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    audioFocusView.setVisibility(View.INVISIBLE);
                }else if(position == 1){
                    videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    videoFocusView.setVisibility(View.INVISIBLE);

                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                    imageFocusView.setVisibility(View.VISIBLE);

                    audioTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    audioFocusView.setVisibility(View.INVISIBLE);
                }else if(position == 2){
                    videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    videoFocusView.setVisibility(View.INVISIBLE);

                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    imageFocusView.setVisibility(View.INVISIBLE);

                    audioTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                    audioFocusView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit of 2 covers both other pages, so none of the three fragments is destroyed while
        // swiping.
        mMainViewPager.setOffscreenPageLimit(2);

        mCurrentFragmentIndex = 0;
        switchFragment(0);
    }

    private void switchFragment(int fragmentIndex) {
        // An unchanged index does nothing. Otherwise the pager scrolls with animation, and the
        // header is restyled by onPageSelected, not here.
        if (mCurrentFragmentIndex != fragmentIndex) {
            mCurrentFragmentIndex = fragmentIndex;
            mMainViewPager.setCurrentItem(fragmentIndex, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen, with no confirmation.
        finish();
    }

    /**
     * Pages come straight from mFragmentList in list order. saveState returns null, so no pager
     * state is saved.
     */
    class MainFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MainFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }
}
