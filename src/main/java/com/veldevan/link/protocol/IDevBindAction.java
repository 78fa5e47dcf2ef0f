/*
 * Runs one device binding attempt for a DeviceInfo, reports success or an ILBindError through the
 * callback it is given, and can be stopped.
 */
package com.veldevan.link.protocol;

import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;

public interface IDevBindAction {

    void stop();

    /**
     * 执行配网
     */
    void action(DeviceInfo deviceInfo);

    void notifyBindSuccess(DeviceInfo deviceInfo);

    void notifyBindError(ILBindError bindError);

    void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback);

}
