/*
 * Bottom sheet for choosing a payment method. initData pins the window to the bottom edge, full
 * width, on a transparent background. The two method buttons pass "wexin" or "alipay" to
 * onDialogCallback when it is set; cancel only closes the dialog.
 */
package com.lanritor.video.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanritor.video.R;
import com.green.mainlibrary.app.BaseDialog;

public class PayDialog extends BaseDialog {
    private TextView  dpTvWx,dpTvAli,dpTvCancel;


    public PayDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        dpTvWx   = findViewById(R.id.dp_tv_wx);
        dpTvAli  = findViewById(R.id.dp_tv_ali);
        dpTvCancel  = findViewById(R.id.dp_tv_cancel);
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        // The window can be null, so layout changes are skipped in that case instead of throwing.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void initEvent() {
        // Picking a method does not dismiss the dialog here; closing is left to whoever receives
        // the callback.
        dpTvWx.setOnClickListener(view -> {
            if (onDialogCallback!=null)   onDialogCallback.onClick("wexin");
        });
        dpTvAli.setOnClickListener(view -> {
            if (onDialogCallback!=null) onDialogCallback.onClick("alipay");
        });
        dpTvCancel.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pay;
    }



}
