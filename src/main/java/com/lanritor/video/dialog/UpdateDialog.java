/*
 * App upgrade prompt. The constructor takes the update info and a listener. initData shows the
 * update description. The upgrade and ignore buttons each close the dialog and then report the
 * choice to the listener if one is set.
 */
package com.lanritor.video.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lanritor.video.R;
import com.lanritor.video.bean.response.ConfigPackageUpdateVo;
import com.green.mainlibrary.app.BaseDialog;

import java.util.Objects;

/**
 * app升级弹窗
 */
public class UpdateDialog extends BaseDialog {

    private TextView contentTextView;
    private TextView doUpgradeTextView;
    private TextView ignoreTextView;

    ConfigPackageUpdateVo configPackageUpdateVo;
    private OnUpdateChooseListener listener;

    public UpdateDialog(Context context, ConfigPackageUpdateVo configPackageUpdateVo, OnUpdateChooseListener listener) {
        super(context);
        this.configPackageUpdateVo = configPackageUpdateVo;
        this.listener = listener;
    }

    @Override
    protected void initView() {
       contentTextView = findViewById(R.id.tv_content);
       doUpgradeTextView = findViewById(R.id.tv_update);
       ignoreTextView = findViewById(R.id.tv_ignore);
    }

    @Override
    protected void initData() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.color.transparent);
        // With null update info, the content text keeps whatever the layout defines.
        if (configPackageUpdateVo != null) {
            contentTextView.setText(configPackageUpdateVo.getDescription());
        }
    }

    @Override
    protected void initEvent() {
         // Both buttons dismiss before notifying, so the listener acts after the dialog has
         // closed. Back press or an outside touch, if the base dialog allows them, notify nothing.
         doUpgradeTextView.setOnClickListener(v -> {
           dismiss();
           if(listener != null){
               listener.onUpdate();
           }
       });

        ignoreTextView.setOnClickListener(v -> {
            dismiss();
            if(listener != null){
                listener.onIgnore();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }

    public interface OnUpdateChooseListener {
        void onUpdate();

        void onIgnore();
    }
}
