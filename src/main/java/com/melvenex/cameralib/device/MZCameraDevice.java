/*
 * Concrete camera device that adds nothing to CameraDeviceI; CameraDeviceFactory builds it for
 * every model.
 */
package com.melvenex.cameralib.device;

import com.veldevan.common.model.DeviceInfo;

public class MZCameraDevice extends CameraDeviceI {
    public MZCameraDevice(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }
}
