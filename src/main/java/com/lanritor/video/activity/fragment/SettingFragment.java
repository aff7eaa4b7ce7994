/*
 * Shows three on/off switches on a settings screen and keeps each one tied to a boolean
 * preference. initializeView finds the views and adds the listeners, and each toggle writes
 * straight to its key. initData then loads the stored values back into the switches, so it needs
 * initializeView to have run first. The back area finishes the host activity.
 */
package com.lanritor.video.activity.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.lanritor.video.R;
import com.suke.widget.SwitchButton;
import com.thl.waterframe.base.BaseAppFragment;
import com.thl.waterframe.config.PreferenceConfig;
import com.tino.tino_statusbar.StatusBarUtils;

public class SettingFragment extends BaseAppFragment {

    FrameLayout titleBackFrameLayout;
    SwitchButton tb_save_self;
    SwitchButton tb_save_silence;
    SwitchButton tb_save_flash;
    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_setting_camera;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initializeView() {
        super.initPubTitleBar(getString(R.string.my_fun_3),true);
        titleBackFrameLayout = rootView.findViewById(R.id.fl_title_back);
        tb_save_self = rootView.findViewById(R.id.tb_save_self);
        tb_save_silence= rootView.findViewById(R.id.tb_save_silence);
        tb_save_flash = rootView.findViewById(R.id.tb_save_flash);
        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The key written here must match the one read in initData. The stored keys do not follow
        // the field names: tb_save_silence and tb_save_flash use "take" keys, not "save" keys.
        tb_save_self.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PreferenceConfig.setKeyValue("tag_save_self",isChecked);
            }
        });
        tb_save_silence.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PreferenceConfig.setKeyValue("tag_take_silence",isChecked);
            }
        });
        tb_save_flash.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PreferenceConfig.setKeyValue("tag_take_flash",isChecked);
            }
        });
    }

    /**
     * Uses the switch fields assigned in initializeView, so it has to be called after it.
     */
    @Override
    public void initData() {
        // Uses the status bar helper to set a full view with non-black status bar text before the
        // switches are filled in.
        StatusBarUtils.setFullView(getActivity()).setTextBlack(false);
        // Each getKeyValue call has to use the same key string as its listener in initializeView,
        // or the switch shows a different setting from the one it saves.
        tb_save_self.setChecked(PreferenceConfig.getKeyValue("tag_save_self",boolean.class));
        tb_save_silence.setChecked(PreferenceConfig.getKeyValue("tag_take_silence",boolean.class));
        tb_save_flash.setChecked(PreferenceConfig.getKeyValue("tag_take_flash",boolean.class));
    }
}
