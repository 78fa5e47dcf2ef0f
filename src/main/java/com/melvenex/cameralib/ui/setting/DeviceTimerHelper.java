/*
 * Forwards the request to the host API of the SDK singleton, passing the context, device id and
 * page info through unchanged.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;

import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.sdk.ImiSDKManager;

/**
 * Opens the host's timer page of a device, with the actions its timers switch between.
 */
public class DeviceTimerHelper {

    public static void openDeviceTimerPage(Context context, String deviceId, TimePageInfo timePageInfo) {
        ImiSDKManager.getInstance().getHostApi().openDeviceTimerPage(context, deviceId, timePageInfo);
    }
}
