/*
 * Pairs a hub iotId with a sub-device MAC. Both can be given to the constructor or changed through
 * setters, and both are read back with null mapped to an empty string.
 */
package com.veldevan.link.telvelia.model;

/**
 * @description 网关链接
 */
public class ILInputLink {

    public ILInputLink(String hubIotId, String subDeviceMac) {
        this.hubIotId = hubIotId;
        this.subDeviceMac = subDeviceMac;
    }

    private String hubIotId;
    private String subDeviceMac;

    public String getHubIotId() {
        return hubIotId == null ? "" : hubIotId;
    }

    public String getSubDeviceMac() {
        return subDeviceMac == null ? "" : subDeviceMac;
    }

    public void setHubIotId(String hubIotId) {
        this.hubIotId = hubIotId;
    }

    public void setSubDeviceMac(String subDeviceMac) {
        this.subDeviceMac = subDeviceMac;
    }

    @Override
    public String toString() {
        // Unlike the getters, toString prints the raw fields, so a null shows as the text null.
        return "IMIInputLink{" +
                "hubIotId='" + hubIotId + '\'' +
                ", subDeviceMac='" + subDeviceMac + '\'' +
                '}';
    }
}
