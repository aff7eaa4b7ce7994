/*
 * Prompt inviting the user to open a VIP membership. initView sizes the window to its content and
 * lets back press or an outside touch close it. The open button calls VipListener.openVipClick and
 * then closes. Cancel only closes, and nothing is reported for it.
 */
package com.lanritor.video.dialog;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanritor.video.R;
import com.green.mainlibrary.app.BaseDialog;

import java.util.Objects;

public class VipDialog extends BaseDialog {
    private TextView openVipTv, cancelTv;
    private VipListener listener;

    public interface VipListener {
        void openVipClick();
    }

    public VipDialog(Context context, VipListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    protected void initView() {
        openVipTv = findViewById(R.id.tv_opened_vip);
        cancelTv = findViewById(R.id.tv_cancel);
        //对话框布局设置
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;//窗口宽度自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度自适应
        dialogWindow.setAttributes(lp);
        setCancelable(true);  //返回键可取消对话框显示
        setCanceledOnTouchOutside(true); //点击屏幕其他地方让其消失
    }

    @Override
    protected void initData() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initEvent() {
        openVipTv.setOnClickListener(view -> {
            // No null check, so the listener passed to the constructor must be non-null.
            listener.openVipClick();
            dismiss();
        });
        // Cancelling has no callback, so callers cannot tell this apart from a back press or an
        // outside tap.
        cancelTv.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_vip;
    }

}
