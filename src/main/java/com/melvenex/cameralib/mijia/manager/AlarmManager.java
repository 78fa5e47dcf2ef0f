/*
 * Holds only the DeviceInfo it was created with; no method reads it.
 */
package com.melvenex.cameralib.mijia.manager;

import com.veldevan.common.model.DeviceInfo;

/**
 * Per-device holder kept by AllManager for the non-AL cameras' alarm events.
 */
public class AlarmManager {
    private final DeviceInfo mDeviceInfo;

    public AlarmManager(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }
}
