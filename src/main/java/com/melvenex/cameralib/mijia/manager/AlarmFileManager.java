/*
 * Holds only the DeviceInfo it was created with; no method reads it.
 */
package com.melvenex.cameralib.mijia.manager;

import com.veldevan.common.model.DeviceInfo;

/**
 * Per-device holder kept by AllManager for the non-AL cameras' alarm files.
 */
public class AlarmFileManager {
    private final DeviceInfo mDeviceInfo;

    public AlarmFileManager(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }
}
