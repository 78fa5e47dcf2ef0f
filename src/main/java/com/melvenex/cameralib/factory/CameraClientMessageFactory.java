/*
 * Chooses the client message implementation for a device by its model. Only models for which isAL
 * is true get one: the two listed models get ALCameraClientMessage031, and any other such model
 * gets ALCameraClientMessage016. A null DeviceInfo, or a model for which isAL is false, returns
 * null, so callers must check the result.
 */
package com.melvenex.cameralib.factory;

import com.veldevan.comm.ImiFactory;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.melvenex.cameralib.alibaba.device.ALCameraClientMessage016;
import com.melvenex.cameralib.alibaba.device.ALCameraClientMessage031;
import com.melvenex.cameralib.device.ICameraClientMessage;

public class CameraClientMessageFactory implements ImiFactory<ICameraClientMessage, DeviceInfo> {

    public static String PTZ_CHECK = "check";

    @Override
    public ICameraClientMessage create(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        ICameraClientMessage cameraClientMessage = null;
        if (IotPlatformUtils.isAL(deviceInfo.getModel())) {
            switch (deviceInfo.getModel()) {
                case "a1B1tBn2SdK":
                case "a1MZkl613tF":
                    cameraClientMessage = new ALCameraClientMessage031(deviceInfo);
                    break;
                default:
                    cameraClientMessage = new ALCameraClientMessage016(deviceInfo);
                    break;
            }
        }
        return cameraClientMessage;
    }
}
