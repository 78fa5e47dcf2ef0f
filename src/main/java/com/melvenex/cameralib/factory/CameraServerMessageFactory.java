/*
 * Returns a new CameraServerMessage for every DeviceInfo. The model only drives a switch with a
 * single default branch, so a null model throws NullPointerException, and so does a null
 * DeviceInfo.
 */
package com.melvenex.cameralib.factory;

import com.veldevan.comm.ImiFactory;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.device.CameraServerMessage;
import com.melvenex.cameralib.device.ICameraServerMessage;

public class CameraServerMessageFactory implements ImiFactory<ICameraServerMessage, DeviceInfo> {

    @Override
    public ICameraServerMessage create(DeviceInfo deviceInfo) {
        ICameraServerMessage deviceStorageManage;
        String model = deviceInfo.getModel();
        switch (model) {
            default:
                deviceStorageManage = new CameraServerMessage();
                break;
        }

        return deviceStorageManage;
    }
}
