/*
 * Shared base for alarm data sources. The constructor keeps the device and asks
 * CameraServerManager for its ICameraServerMessage, which subclasses use for network loads.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmdate;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.manager.CameraServerManager;

public abstract class AlarmDataSourceBase implements IAlarmDataSource {
    protected ICameraServerMessage cameraServer;
    protected DeviceInfo deviceInfo;

    public AlarmDataSourceBase(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        cameraServer = CameraServerManager.get().getFactory(deviceInfo);
    }
}
