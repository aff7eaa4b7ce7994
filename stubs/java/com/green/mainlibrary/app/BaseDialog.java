/*
 * Replacement for the maker's com.green.mainlibrary library: the base of the app's dialogs.
 */
package com.green.mainlibrary.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * The content and the hooks are set up when the dialog is first shown (onCreate), not in the
 * constructor, so setters called between construction and show() are seen by initView():
 * getLayoutId() becomes the content, then initView(), initData() and initEvent() run.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * 对话框按钮回调，由 setOnDialogCallback 设置
     */
    protected OnDialogCallback onDialogCallback;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        initView();
        initData();
        initEvent();
    }

    public void setOnDialogCallback(OnDialogCallback onDialogCallback) {
        this.onDialogCallback = onDialogCallback;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    public interface OnDialogCallback {
        void onClick(String type);
    }
}
