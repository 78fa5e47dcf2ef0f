/*
 * Holds an iotId and a device name as received, plus a DeviceInfo that stays null until a caller
 * sets it. The getters and setters do no checking or copying.
 */
package com.veldevan.independent.bean.share;

import com.veldevan.common.model.DeviceInfo;

/**
 * A device the user shares, as the cloud lists it (by iotId), joined with the local device once
 * the list is matched against the device list.
 */
public class ShareInfoBeanV2 {
    private String iotId;
    private String deviceName;
    private DeviceInfo deviceInfo;

    public String getIotId() {
        return iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
