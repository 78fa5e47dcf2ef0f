/*
 * Creates the device object for a DeviceInfo. The switch has only a default branch, so every model
 * gets a new MZCameraDevice, and a null model throws NullPointerException in the string switch.
 */
package com.melvenex.cameralib.factory;

import com.veldevan.base.ImiBaseDevice;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.device.MZCameraDevice;

public class CameraDeviceFactory {
    public static ImiBaseDevice create(DeviceInfo deviceInfo) {
        ImiBaseDevice device;
        String model = deviceInfo.getModel();
        switch (model) {
            default:
                device = new MZCameraDevice(deviceInfo);
                break;
        }
        return device;
    }
}
