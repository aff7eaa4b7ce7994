/*
 * General confirm/cancel dialog with a title, a message and optionally relabelled buttons. The
 * constructors store the texts and the listener. initView binds the views, sizes the window to its
 * content and fills in the texts. initEvent wires each button to its listener method and then
 * closes the dialog. Back press and touches outside also close it, without calling the listener.
 */
package com.lanritor.video.dialog;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.lanritor.video.R;
import com.green.mainlibrary.app.BaseDialog;

import java.util.Objects;

public class CommonDialog extends BaseDialog {

    private TextView ensureTv, cancelTv, titleTv, contentTv;
    private String title, content;
    private String ensureStr;
    private String cancelStr;

    private CommonListener listener;
    //确认取消回调
    public interface CommonListener {
        void onEnsureClick();

        void onCancelClick();
    }

    /**
     * Only the listener is set here, so the title and content stay null and the buttons keep their
     * layout labels.
     */
    public CommonDialog(Context context, CommonListener listener) {
        super(context);
        this.listener = listener;
    }

    public CommonDialog(Context context, String title, String content, CommonListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.content = content;
    }

    /**
     * Passing null or an empty string for ensure or cancel keeps that button's layout label.
     */
    public CommonDialog(Context context, String title, String content, String ensure, String cancel, CommonListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.content = content;
        this.ensureStr = ensure;
        this.cancelStr = cancel;
    }

    @Override
    protected void initView() {
        ensureTv = findViewById(R.id.btn_my_sure);
        cancelTv = findViewById(R.id.btn_my_cancel);
        titleTv = findViewById(R.id.dialog_title);
        contentTv = findViewById(R.id.dialog_content);
        //对话框布局设置
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;//窗口宽度自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度自适应
        dialogWindow.setAttributes(lp);
        setCancelable(true);  //返回键可取消对话框显示
        setCanceledOnTouchOutside(true); //点击屏幕其他地方让其消失

        // Title and content are always applied, even when a shorter constructor left them null.
        titleTv.setText(title);
        contentTv.setText(content);
        // The layout's default button text is replaced only when a non-empty label was supplied.
        if (ObjectUtils.isNotEmpty(ensureStr)) {
            ensureTv.setText(ensureStr);
        }
        if (ObjectUtils.isNotEmpty(cancelStr)) {
            cancelTv.setText(cancelStr);
        }
    }

    @Override
    protected void initData() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initEvent() {
        // The listener is called without a null check, so every constructor needs a non-null
        // listener or a click will throw.
        ensureTv.setOnClickListener(view -> {
            listener.onEnsureClick();
            dismiss();
        });
        cancelTv.setOnClickListener(view -> {
            listener.onCancelClick();
            dismiss();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_commen;
    }

}
