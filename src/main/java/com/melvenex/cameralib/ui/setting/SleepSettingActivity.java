/*
 * Shows a camera's sleep switch and links to sleep automation and timer pages. initData fetches
 * the device's property set, and refreshUI derives the switch from the cached power property:
 * sleep is checked whenever that value differs from the on value. A user toggle disables the
 * switch and writes the inverse power value to the cloud. On either result it refreshes from the
 * property on the UI thread and re-enables the switch. onResume repeats the refresh each time the
 * screen returns to the foreground.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

/// 睡眠模式
public class SleepSettingActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Bundle key under which the device info is handed to the automation sleep page.
     */
    public static final String DEVICE_INFO_KEY = "DEVICE_INFO_KEY";

    /**
     * Property set for this device, looked up in initData; refreshUI and the switch listener both
     * read and write power through it.
     */
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraProperties;
    SettingsItemView mSleepItem;
    private SettingsItemView mSleepAutoTimer;
    /**
     * True only while refreshUI is setting the switch, so the change listener can tell a
     * programmatic update from a user tap.
     */
    private boolean mRefreshingUI;

    public static Intent createIntent(Context context) {
        return new Intent(context, SleepSettingActivity.class);
    }

    private String getStringProp(CameraPropertiesMethod attr) {
        return mCameraProperties.getStringProperty(attr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_sleep;
    }

    @Override
    public void initData() {
        mCameraProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.settings_sleep);
        findViewById(R.id.title_bar_return).setOnClickListener(v -> finish());
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);

        mSleepItem = findViewById(R.id.sleep_item);
        // setChecked inside refreshUI may call this listener; those calls are ignored so nothing
        // is sent. The disabled switch only blocks taps.
        mSleepItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mRefreshingUI) {
                return;
            }
            // Blocks further taps until the cloud call reports back; both callbacks re-enable it.
            mSleepItem.setSwitchEnable(false);
            // The switch shows sleep, so the power value is inverted: checking it sends offValue,
            // unchecking it sends onValue.
            mCameraProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_POWER,
                    !isChecked ? mCameraProperties.onValue() : mCameraProperties.offValue(), new IPropertiesCallback<String>() {
                        @Override
                        public void onFailed(int i, String s) {

                            // The failure path also calls refreshUI, which sets the switch from
                            // the cached power value instead of leaving the user's flip in place.
                            activity().runOnUiThread(() -> {
                                refreshUI();
                                mSleepItem.setSwitchEnable(true);
                            });

                        }

                        @Override
                        public void onSuccess(String s) {
                            activity().runOnUiThread(() -> {
                                refreshUI();
                                mSleepItem.setSwitchEnable(true);
                            });
                        }
                    });
            EventLogHelper.click("sleepOnOff_ClickNum", getDevOption());
        });
        findViewById(R.id.to_sleep).setOnClickListener(v -> {

            // The automation page receives this device's info under DEVICE_INFO_KEY.
            Bundle bundle = new Bundle();
            bundle.putParcelable(DEVICE_INFO_KEY, mDeviceInfo);
            Router.getInstance().toUrl(activity(), "link://automation/pages/SleepSetting", bundle);
        });
        mSleepAutoTimer = findViewById(R.id.sleep_auto_timer);
        // The timer entry starts hidden, so its click handler runs only if the item is later made
        // visible.
        mSleepAutoTimer.setVisibility(View.GONE);
        mSleepAutoTimer.setOnClickListener(View -> {
            String sleepSettingMethod = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getSetMethod(CameraPropertiesMethod.ATTR_KEY_POWER);
            // Timer actions pair the power set method with offValue (sleep) and onValue (wake);
            // both titles use the same string.
            TimePageInfo timePageInfo = new TimePageInfo(sleepSettingMethod, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).offValue(),
                    sleepSettingMethod, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).onValue(),
                    getString(R.string.timer_sleep_title), getString(R.string.timer_sleep_title));
            DeviceTimerHelper.openDeviceTimerPage(activity(), mDeviceInfo.getDeviceId(), timePageInfo);
            EventLogHelper.click("AutoSleepSetting_ClickNum", getDevOption());
        });
    }

    @Override
    protected void initActivityNeed() {

    }


    final void refreshUI() {
        if (mCameraDevice != null) {
            // Example: if the power property equals onValue the switch is unchecked; any other
            // value, including null, checks it.
            boolean sleepMode = !TextUtils.equals(getStringProp(CameraPropertiesMethod.ATTR_KEY_POWER), mCameraProperties.onValue());
            // The flag is cleared in finally so a throw from setChecked cannot leave later user
            // taps ignored.
            mRefreshingUI = true;
            try {
                mSleepItem.setChecked(sleepMode);
            } finally {
                mRefreshingUI = false;
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    public void setListener() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }


}
