/*
 * Replacement for the maker's com.thl.framework library: the base activity of the waterframe
 * screens.
 */
package com.thl.framework.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * onCreate sets thisLayoutResourceId() as the content, then runs initializeView() and initData().
 * A screen whose isMustLogin() is true is closed at once while isLogin() is false.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isMustLogin() && !isLogin()) {
            finish();
            return;
        }
        setContentView(thisLayoutResourceId());
        initializeView();
        initData();
    }

    /**
     * 页面布局
     */
    public abstract int thisLayoutResourceId();

    /**
     * 初始化控件
     */
    public abstract void initializeView();

    /**
     * 初始化数据，在 initializeView 之后
     */
    public abstract void initData();

    public abstract boolean isLogin();

    /**
     * 是否必须登录才能进入
     */
    public boolean isMustLogin() {
        return false;
    }
}
