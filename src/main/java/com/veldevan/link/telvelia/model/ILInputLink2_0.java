/*
 * Immutable value holding a hub iotId and a sub-device's product key, name and MAC. The final
 * fields are set once in the constructor, and there are no setters.
 */
package com.veldevan.link.telvelia.model;

/**
 * @description 网关2.0链接
 */
public class ILInputLink2_0 {

    public ILInputLink2_0(String hubIotId, String subProductKey, String subDeviceName, String subDeviceMac) {
        this.hubIotId = hubIotId;
        this.subProductKey = subProductKey;
        this.subDeviceName = subDeviceName;
        this.subDeviceMac = subDeviceMac;
    }

    private final String hubIotId;
    private final String subProductKey;
    private final String subDeviceName;
    private final String subDeviceMac;

    /**
     * Each getter returns an empty string in place of null, so a null constructor argument never
     * reaches the caller as null.
     */
    public String getHubIotId() {
        return hubIotId == null ? "" : hubIotId;
    }

    public String getSubDeviceMac() {
        return subDeviceMac == null ? "" : subDeviceMac;
    }

    public String getSubDeviceName() {
        return subDeviceName == null ? "" : subDeviceName;
    }

    public String getSubProductKey() {
        return subProductKey == null ? "" : subProductKey;
    }

    @Override
    public String toString() {
        // Prints the raw field values, so a null appears as the text null rather than the getters'
        // empty string.
        return "IMIInputLink2_0{" +
                "hubIotId='" + hubIotId + '\'' +
                ", subProductKey='" + subProductKey + '\'' +
                ", subDeviceName='" + subDeviceName + '\'' +
                '}';
    }
}
