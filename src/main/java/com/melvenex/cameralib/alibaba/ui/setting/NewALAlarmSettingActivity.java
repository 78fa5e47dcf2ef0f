/*
 * Extends the alarm settings page with the camera's own detection switches for move, people, cry
 * and loud sound. Each switch is bound to its device property through the parent's setSwitch.
 * Because these switches are redrawn in refreshUI, they follow the same cache, cloud refresh and
 * failure revert path as the alarm switch.
 */
package com.melvenex.cameralib.alibaba.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.apiimpl.bean.AlarmSettingConfig;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * Alarm settings of the cameras that detect by themselves: besides the alarm page's switches, the
 * camera's own detections (move, people, cry, loud sound) can be turned on and off.
 */
public class NewALAlarmSettingActivity extends ALAlarmCloudSettingActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewALAlarmSettingActivity.class);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.alarm_detect_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as the parent's alarm switch: detach the listener, show the reported value,
     * reattach, so that only user changes reach setSwitch.
     */
    private void bind(int id, boolean checked, CameraPropertiesMethod method) {
        CompoundButton button = findViewById(id);
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener((buttonView, isChecked) -> setSwitch(method, isChecked));
    }

    @Override
    protected void refreshUI() {
        // The parent binds the alarm switch first, then the four detection switches are bound from
        // a fresh parse of the device info.
        super.refreshUI();
        AlarmSettingConfig config = AlarmSettingConfig.parse(mDeviceInfo);
        bind(R.id.alarm_detect_move, config.moveSwitch, CameraPropertiesMethod.MOVE_SWITCH);
        bind(R.id.alarm_detect_people, config.peopleSwitch, CameraPropertiesMethod.PEOPLES_SWITCH);
        bind(R.id.alarm_detect_cry, config.crySwitch, CameraPropertiesMethod.CRY_SWITCH);
        bind(R.id.alarm_detect_loud, config.loudSwitch, CameraPropertiesMethod.LOUD_SWITCH);
    }
}
