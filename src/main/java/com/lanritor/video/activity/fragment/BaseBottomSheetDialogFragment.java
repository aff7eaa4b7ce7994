/*
 * Base dialog that pins its window to the bottom edge at full screen width. onCreateDialog removes
 * the title and allows cancelling by an outside touch. onStart then applies the window layout each
 * time the dialog starts, and subclasses override isFullScreen to choose full height over content
 * height.
 */
package com.lanritor.video.activity.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 底部弹出的对话框基类：窗口贴底、与屏幕等宽；isFullScreen() 为 true 时占满屏幕高度
 */
public abstract class BaseBottomSheetDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The dialog or its window can be absent, for example when the fragment shows no dialog,
        // so the layout is skipped then.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        // The transparent background and the zero decor padding let the content itself reach the
        // screen edges with no default frame or inset.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    /**
     * @return 是否占满屏幕高度
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 对话框关闭的通知
     */
    public interface BottomDialogHideListener {
        void onDismiss();
    }
}
