/*
 * Replacement for the maker's com.green.mainlibrary library: the base activity of the app's
 * screens.
 */
package com.green.mainlibrary.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * onCreate sets mContext, makes getLayoutId() the content, then runs initView(), initData() and
 * initEvent() in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initView();
        initData();
        initEvent();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    /**
     * 跳转到 clazz 页面
     */
    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 跳转到 clazz 页面并关闭当前页面
     */
    protected void readyGoThenKill(Class<?> clazz) {
        readyGo(clazz);
        finish();
    }
}
