/*
 * Share sheet that sends the chosen target to a SharedListener. The constructors take the listener
 * and, optionally, an isVideo flag. initView makes the window full width and content-high, lets
 * back press and outside touches cancel it, and hides the moments row for videos. initEvent wires
 * the share icons so that each calls a listener method and then closes the dialog.
 */
package com.lanritor.video.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanritor.video.R;
import com.green.mainlibrary.app.BaseDialog;

import java.util.Objects;

/**
 * 分享对话框
 */
public class ShareDialog extends BaseDialog {
    private ImageView dsIvQq, dsIvWx, dsIvWeibo;
    private LinearLayout pyqLinearLayout;
    /**
     * When true, the row holding the moments target is hidden in initView. The two-argument
     * constructor leaves it false.
     */
    private boolean isVideo = false;
    private SharedListener listener;

    public interface SharedListener {
        void sharedToPYQ();

        void sharedToWXFriend();

        void sharedToQQFriend();

        void sharedToSina();
    }

    public ShareDialog(Context context,  SharedListener listener) {
        super(context);
        this.listener = listener;
    }

    public ShareDialog(Context context,boolean isVideo, SharedListener listener) {
        super(context);
        this.listener = listener;
        this.isVideo = isVideo;
    }


    @Override
    protected void initView() {
        dsIvQq    = findViewById(R.id.ds_iv_qq);
        pyqLinearLayout = findViewById(R.id.ll_pyq);
        dsIvWx    = findViewById(R.id.ds_iv_wx);
        dsIvWeibo = findViewById(R.id.ds_iv_weibo);
        //对话框布局设置
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//窗口宽度铺满
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度自适应
        dialogWindow.setAttributes(lp);
        setCancelable(true);  //返回键可取消对话框显示
        setCanceledOnTouchOutside(true); //点击屏幕其他地方让其消失
        if(isVideo){
            pyqLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initEvent() {
        // The listener is used without a null check, so it must be non-null. It is called before
        // dismiss, so it runs while the dialog is still showing.
        dsIvWx.setOnClickListener(view -> {
            listener.sharedToWXFriend();
            dismiss();
        });
        dsIvQq.setOnClickListener(view -> {
            listener.sharedToQQFriend();
            dismiss();
        });
        dsIvWeibo.setOnClickListener(view -> {
            listener.sharedToPYQ();
            dismiss();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

}
