/*
 * Notice shown after payment succeeds, with actions to continue, to log in and to go home.
 * setIsGoHomeVisible and setOnStateListener configure it. initView binds the views and applies the
 * go-home visibility. initData changes the message and shows the login prompt only when the user
 * is not logged in. Every action closes the dialog first, then calls the matching listener method
 * if a listener is set.
 */
package com.lanritor.video.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanritor.video.R;
import com.lanritor.video.utils.MyUtils;
import com.green.mainlibrary.app.BaseDialog;

/**
 * 支付成功的提示弹窗
 */
public class PaySuccessDialog extends BaseDialog {

    private TextView paySuccessTextView;
    private TextView unloginTipTextView;
    private TextView bindLoginTextView;
    private TextView goHomeTextView;
    /**
     * 对话框点击状态的回调接口
     */
    private OnStateListener mOnStateListener;
    /**
     * Defaults to true. It is read in initView, so any change must happen before the views are
     * initialised.
     */
    private boolean misGoHomeVisible = true;


    public PaySuccessDialog(Context context) {
        super(context);
    }

    /**
     * 设置 OnStateListener
     *
     * @param onStateListener
     */
    public void setOnStateListener(OnStateListener onStateListener){
        mOnStateListener = onStateListener;
    }

    /**
     * 设置是否显示回到首页的按钮
     * @param isGoHomeVisible
     */
    public void setIsGoHomeVisible(boolean isGoHomeVisible){
        this.misGoHomeVisible = isGoHomeVisible;
    }

    @Override
    protected void initView() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        paySuccessTextView = findViewById(R.id.tv_pay_success);
        unloginTipTextView = findViewById(R.id.tv_pay_unlogin_tip);
        goHomeTextView  = findViewById(R.id.tv_go_home);
        bindLoginTextView = findViewById(R.id.tv_bind_login);
        if(misGoHomeVisible){
            goHomeTextView.setVisibility(View.VISIBLE);
        } else{
            goHomeTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

        setCancelable(true);  //返回键可取消对话框显示
        setCanceledOnTouchOutside(true); //点击屏幕其他地方让其消失

        // A logged-in user sees no login tip and no bind button, and the layout's own success text
        // stays. A logged-out user gets a message urging login, plus both login views.
        if(MyUtils.isLogin()){
            unloginTipTextView.setVisibility(View.GONE);
            bindLoginTextView.setVisibility(View.GONE);
        } else{
            paySuccessTextView.setText("支付成功！为避免数据丢失， 请您尽快登录~");
            unloginTipTextView.setVisibility(View.VISIBLE);
            bindLoginTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        // Tapping the success message itself counts as the continue action and reports
        // onPaySuccess.
        paySuccessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessDialog.this.dismiss();
                if(mOnStateListener != null){
                    mOnStateListener.onPaySuccess();
                }
            }
        });

        bindLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessDialog.this.dismiss();
                if(mOnStateListener != null){
                    mOnStateListener.onGoBindLogIn();
                }
            }
        });

        // Still wired when hidden, but a view with visibility GONE cannot be tapped.
        goHomeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessDialog.this.dismiss();
                if(mOnStateListener != null){
                    mOnStateListener.onGoHome();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pay_success;
    }


    /**
     * 支付成功弹窗操作的监听接口
     */
    public interface OnStateListener {
        void onPaySuccess();
        void onGoBindLogIn();
        void onGoHome();
    }
}
