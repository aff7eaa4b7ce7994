/*
 * Shows a non-cancelable agreement dialog from a caller-supplied layout, with agreement text built
 * from the app name and passed to a listener to style and display. A check image flips a read flag
 * once tapped, and setReaChecked does the same from code after onCreate. Agree and disagree taps
 * go straight to the listener, which also owns dismissing the dialog.
 */
package com.thl.thl_advertlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.thl.thl_advertlibrary.R;
import com.thl.thl_advertlibrary.config.AdvertConfig;

/**
 * 协议对话框
 */
public class AgreementDialogZhaoruixing extends Dialog {
    OnAgreementDialogListener listener;//监听器
    /**
     * One-way flag: only set to true, by the check image click or setReaChecked.
     */
    private boolean isReadChecked;
    private ImageView readCheckImageView;
    private int layoutResID;


    public AgreementDialogZhaoruixing(Context context, int layoutResX, OnAgreementDialogListener listener) {
        super(context);
        this.listener = listener;
        layoutResID = layoutResX;
    }

    public boolean isReadChecked() {
        return isReadChecked;
    }

    /**
     * Only takes effect once onCreate has found the check view. Earlier calls change nothing.
     */
    public void setReaChecked() {
        if (readCheckImageView != null) {
            isReadChecked = true;
            readCheckImageView.setImageResource(R.drawable.icon_xuantu);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The given layout must hold the four ids looked up below, or using the missing view
        // fails.
        setContentView(layoutResID);
        // All four format arguments of the agreement string are the app name.
        String agreementStr = String.format(getContext().getString(R.string.fhad_app_agreement), AdvertConfig.appName, AdvertConfig.appName, AdvertConfig.appName, AdvertConfig.appName);
        TextView agreementTv = findViewById(R.id.fhad_tv_agreement);
        readCheckImageView = findViewById(R.id.iv_check);
        TextView agreeTv = findViewById(R.id.fhad_tv_agree);
        TextView disAgreeTv = findViewById(R.id.fhad_tv_dis_agree);

        // The listener must be non-null here, and it, not the dialog, places the text into the
        // view.
        listener.initSpannableString(agreementTv, agreementStr);
        readCheckImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReadChecked = true;
                readCheckImageView.setImageResource(R.drawable.icon_xuantu);
            }

        });
        // The dialog stays open unless the listener dismisses it.
        agreeTv.setOnClickListener(v -> listener.onConfirm());
        disAgreeTv.setOnClickListener(v -> listener.onCancel());
        // The back key and outside touches are ignored, so only the two buttons act.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width plus a transparent window background hides the default dialog frame behind
        // the layout's own background.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public interface OnAgreementDialogListener {
        void initSpannableString(TextView textView, String contentstr);

        void onConfirm();

        void onCancel();
    }
}
