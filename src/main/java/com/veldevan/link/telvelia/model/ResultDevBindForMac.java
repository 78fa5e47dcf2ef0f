/*
 * Mutable holder of a sub-device's name and product key and a hub iotId. Unlike ResultDevBind, its
 * getters have no null guard, so each may return null when its field was never set.
 */
package com.veldevan.link.telvelia.model;

/**
 * @description 绑定返回，根据mac
 */
public class ResultDevBindForMac {

    private String subDeviceName;
    private String subProductKey;
    private String hubIotId;

    public String getHubIotId() {
        return hubIotId;
    }

    public String getSubDeviceName() {
        return subDeviceName;
    }

    public String getSubProductKey() {
        return subProductKey;
    }

    public void setHubIotId(String hubIotId) {
        this.hubIotId = hubIotId;
    }

    public void setSubDeviceName(String subDeviceName) {
        this.subDeviceName = subDeviceName;
    }

    public void setSubProductKey(String subProductKey) {
        this.subProductKey = subProductKey;
    }
}
