/*
 * Settings page that binds the camera's alarm switch to a device property and each alarm event's
 * push switch to the cloud alarm API. initData first shows the cached property values, then
 * refreshes them from the cloud. It also asks for every push switch state and shows only the rows
 * the cloud returns. Changes are sent right away. On failure the alarm switch is redrawn from the
 * reported values, and a push switch is flipped back.
 */
package com.melvenex.cameralib.alibaba.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.apiimpl.bean.AlarmSettingConfig;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.alarm.source.AlarmNetApi;
import com.melvenex.cameralib.ui.alarm.source.IAlarmNetApi;
import com.melvenex.cameralib.ui.setting.AlarmSensitivityActivity;

import java.util.List;

/**
 * 报警设置: the camera's alarm switch, the way to the sensitivity page, and the cloud's push
 * switch of each alarm event (move, people, sound, cry).
 */
public class ALAlarmCloudSettingActivity extends BaseCameraPluginActivity<MZCameraDevice> {

    /** event type codes of the push switches, in the order of their rows */
    protected static final int[] PUSH_EVENT_TYPES = {1, 3, 10, 11};
    /**
     * Matched to PUSH_EVENT_TYPES by index, so both arrays must keep the same length and order.
     */
    protected static final int[] PUSH_SWITCH_IDS = {R.id.alarm_push_move, R.id.alarm_push_people,
            R.id.alarm_push_sound, R.id.alarm_push_cry};

    protected BaseDeviceProperties<CameraPropertiesMethod> mProperties;
    protected CompoundButton mAlarmSwitch;
    private IAlarmNetApi mAlarmNetApi;

    public static Intent createIntent(Context context) {
        return new Intent(context, ALAlarmCloudSettingActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_setting;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.alarm_setting_title);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        mAlarmSwitch = findViewById(R.id.alarm_switch);
    }

    @Override
    public void initData() {
        mProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        mAlarmNetApi = AlarmNetApi.create(mDeviceInfo);
        // Cached values are drawn first so the page is not blank while the cloud request runs; a
        // failed request leaves them as they are.
        refreshUI();
        mProperties.updatePropertyCloud(new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        refreshUI();
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        mAlarmNetApi.getAllEventPushSwitch(new ImiCallback<List<IAlarmNetApi.EventPushSwitchState>>() {
            @Override
            public void onSuccess(List<IAlarmNetApi.EventPushSwitchState> states) {
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    for (IAlarmNetApi.EventPushSwitchState state : states) {
                        CompoundButton button = pushSwitch(state.getEventPushSwitchType());
                        if (button != null) {
                            button.setVisibility(View.VISIBLE);
                            // setChecked does not fire the click listener, so showing the cloud's
                            // state sends nothing back; types that have no row here are skipped.
                            button.setChecked(state.isEnabled());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    /**
     * Linear search over the parallel arrays. Example: event type 10 is at index 2 and gives the
     * R.id.alarm_push_sound view; a code that is not listed returns null.
     */
    protected CompoundButton pushSwitch(int eventType) {
        for (int i = 0; i < PUSH_EVENT_TYPES.length; i++) {
            if (PUSH_EVENT_TYPES[i] == eventType) {
                return findViewById(PUSH_SWITCH_IDS[i]);
            }
        }
        return null;
    }

    /**
     * Shows the values the device last reported.
     */
    protected void refreshUI() {
        AlarmSettingConfig config = AlarmSettingConfig.parse(mDeviceInfo);
        // The listener is removed while the reported value is applied, so a programmatic change is
        // not sent to the camera as a user change, and then attached again.
        mAlarmSwitch.setOnCheckedChangeListener(null);
        mAlarmSwitch.setChecked(config.alarmSwitch);
        mAlarmSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                setSwitch(CameraPropertiesMethod.ATTR_ALARM_SWITCH, isChecked));
    }

    /**
     * Sends the switch to the camera; on failure the page shows the reported values again.
     */
    protected void setSwitch(CameraPropertiesMethod method, boolean on) {
        // A successful send does nothing, because the switch already shows the new state. A
        // failure redraws through refreshUI, which subclasses extend so their switches revert too.
        mProperties.setPropertyCloud(method, on ? mProperties.onValue() : mProperties.offValue(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        ToastUtil.showMessage(activity(), R.string.set_failed);
                        refreshUI();
                    }
                });
            }
        });
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(v -> finish());
        findViewById(R.id.alarm_sensitivity).setOnClickListener(v ->
                startActivity(new Intent(activity(), AlarmSensitivityActivity.class)));
        for (int i = 0; i < PUSH_EVENT_TYPES.length; i++) {
            final int eventType = PUSH_EVENT_TYPES[i];
            CompoundButton button = findViewById(PUSH_SWITCH_IDS[i]);
            // A compound button toggles before its click listener runs, so isChecked() is already
            // the new state to send. eventType is copied per iteration so each lambda keeps its
            // own code.
            button.setOnClickListener(v -> mAlarmNetApi.setEventPushSwitch(eventType, button.isChecked(), new ImiCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onFailed(int code, String msg) {
                    runOnUiThread(() -> {
                        if (isValid()) {
                            // On failure the click is undone by flipping the button back, so the
                            // switch again matches the cloud.
                            button.setChecked(!button.isChecked());
                            ToastUtil.showMessage(activity(), R.string.set_failed);
                        }
                    });
                }
            }));
        }
    }
}
