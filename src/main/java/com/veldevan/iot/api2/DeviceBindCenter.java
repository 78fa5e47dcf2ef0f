/*
 * Declares device discovery and activation: discovery hands found devices back as a List of
 * DeviceInfo through an ILCallback, while binding outcomes use ILBindCallback.
 */
package com.veldevan.iot.api2;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.model.ILBindDeviceModel;

import java.util.List;

public interface DeviceBindCenter {

    void startDiscoveryDevice(ILCallback<List<DeviceInfo>> callback);

    void startDiscoveryDevice(ILDiscoveryType ilDiscoveryType, int timeout, ILCallback<List<DeviceInfo>> callback);

    void stopDiscovery();

    void startActivateDevice(ILBindDeviceModel deviceInfo, ILDeviceBindHomeConfig ilDeviceBindHomeConfig);

    /**
     * startActivateDevice takes no callback parameter, so an ILBindCallback is set here
     * separately; addDeviceWithWindow instead receives its own callback on each call.
     */
    void setBindCallback(ILBindCallback callback);

    void addDeviceWithWindow(DeviceInfo bestDeviceInfo, ILDeviceBindHomeConfig build, ILBindCallback iCallback);

    void stop();


}
