/*
 * Opens the same upgrade page as its parent class, for devices of the maker's own platform.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;

import com.veldevan.common.model.DeviceInfo;

/**
 * 固件升级 of a device of the maker's own platform: the same page, since the device manager
 * sends each device's upgrade to its platform.
 */
public class DeviceUpgradeActivity extends ALDeviceUpgradeActivity {

    /**
     * Hides the parent's createIntent to start this class, using the same extra key that the
     * inherited handleIntent reads.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }
}
