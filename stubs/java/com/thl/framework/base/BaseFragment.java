/*
 * Replacement for the maker's com.thl.framework library: the base fragment of the waterframe
 * pages, the pages SumFragmentActivity hosts.
 */
package com.thl.framework.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.thl.framework.base.Sum.SumFragmentActivity;

/**
 * The page's view is thisLayoutResourceId() inflated into rootView; once it exists,
 * initializeView() and then initData() run. The host hands the page its data through
 * onEnter(data, resultCode) before the view is made.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(thisLayoutResourceId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView();
        initData();
    }

    /**
     * 页面布局
     */
    public abstract int thisLayoutResourceId();

    /**
     * 初始化控件，rootView 已经可用
     */
    public abstract void initializeView();

    /**
     * 初始化数据，在 initializeView 之后
     */
    public abstract void initData();

    /**
     * 进入页面时由宿主调用，data 是打开页面时给的数据。
     */
    public void onEnter(Object data, int resultCode) {
    }

    /**
     * 宿主 SumFragmentActivity；页面不在其中时为 null
     */
    public SumFragmentActivity getSumContext() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SumFragmentActivity) {
            return (SumFragmentActivity) activity;
        }
        return null;
    }

    /**
     * Sets the shared title bar in rootView (views pub_title_title and pub_title_back): the
     * title text, and a back button that closes the host activity, or no back button.
     */
    protected void initPubTitleBar(String title, boolean isBack) {
        if (rootView == null) {
            return;
        }
        String pkg = rootView.getContext().getPackageName();
        int backId = getResources().getIdentifier("pub_title_back", "id", pkg);
        int titleId = getResources().getIdentifier("pub_title_title", "id", pkg);
        View vBack = backId != 0 ? rootView.findViewById(backId) : null;
        View vTitle = titleId != 0 ? rootView.findViewById(titleId) : null;
        if (vBack != null) {
            if (isBack) {
                vBack.setVisibility(View.VISIBLE);
                vBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            } else {
                vBack.setVisibility(View.GONE);
            }
        }
        if (vTitle instanceof TextView) {
            ((TextView) vTitle).setText(title);
        }
    }
}
