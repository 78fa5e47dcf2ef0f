/*
 * Plain mutable bean holding one device's iotId; the field stays null until setIotId is called.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

/**
 * A device that can be transferred, as the transfer list returns it.
 */
public class DeviceInfo2 {

    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
