/*
 * Loading indicator built on ProgressDialog. onCreate swaps the standard progress view for
 * load_net_layout and turns off the dimming behind the window.
 */
package com.lanritor.video.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lanritor.video.R;

public class LoadNetDialog extends ProgressDialog {
    public LoadNetDialog(Context context) {
        super(context);
    }

    public LoadNetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting content after super.onCreate replaces the view ProgressDialog just built.
        setContentView(R.layout.load_net_layout);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog at full brightness.
        windowParams.dimAmount = 0.0F;
        window.setAttributes(windowParams);
    }
}
