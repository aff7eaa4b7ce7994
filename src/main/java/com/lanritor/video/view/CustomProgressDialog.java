/*
 * Modal waiting box built entirely in code: a spinner above one line of white text on a rounded
 * dark panel. The constructor builds the layout and blocks cancelling. setContent changes the text
 * from any thread by posting to a main-looper handler when it is called off the UI thread.
 */
package com.lanritor.video.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待/进度框：转圈加一行文字，setContent 更新文字（可在任意线程调用）
 */
public class CustomProgressDialog extends Dialog {

    private final TextView mContentTextView;
    /**
     * Bound to the main looper, so Runnables posted from background threads run on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a touch outside closes it; the calling code must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Sizes are in dp and turned into pixels, so the box scales with screen density.
        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        // Keeps the box from shrinking to the spinner's width when the text is short.
        root.setMinimumWidth(dp(context, 120));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(context, 10));
        root.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(Color.WHITE);
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mContentTextView.setGravity(Gravity.CENTER);
        mContentTextView.setText("处理中，请稍后...");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(context, 12);
        root.addView(mContentTextView, textParams);

        setContentView(root);
        // getWindow can return null, so the window background is only set when a window exists.
        if (getWindow() != null) {
            // A transparent window hides the dialog's default frame, leaving only the rounded
            // panel visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 设置提示文字
     */
    public void setContent(final String content) {
        // On the main thread the text changes at once; from other threads it changes only when the
        // main thread runs the posted Runnable.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mContentTextView.setText(content);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContentTextView.setText(content);
                }
            });
        }
    }

    /**
     * applyDimension returns a float that the cast truncates, e.g. 10dp at density 1.75 is 17.5
     * and becomes 17px.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
