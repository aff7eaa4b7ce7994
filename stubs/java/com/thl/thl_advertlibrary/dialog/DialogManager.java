// Replacement for com.thl.thl_advertlibrary (ad library): the confirm dialogs of withdrawing the
// privacy consent.
package com.thl.thl_advertlibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogManager {

    /**
     * 撤回同意：第一次提示
     */
    public static void showXm(Activity activity, String title, String message, OnConfirmListener listener) {
        show(activity, title, message, "撤回同意", "取消", listener);
    }

    /**
     * 撤回同意：最终确认
     */
    public static void showXmTrue(Activity activity, String title, String message, OnConfirmListener listener) {
        show(activity, title, message, "确认撤回", "再想想", listener);
    }

    private static void show(Activity activity, String title, String message, String confirm, String cancel,
                             OnConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirm, (dialog, which) -> {
                    dialog.dismiss();
                    listener.confirm();
                })
                .setNegativeButton(cancel, (dialog, which) -> {
                    dialog.dismiss();
                    listener.cancel();
                })
                .show();
    }

    public interface OnConfirmListener {
        void confirm();

        void cancel();
    }
}
