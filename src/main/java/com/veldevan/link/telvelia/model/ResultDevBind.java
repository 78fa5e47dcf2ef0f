/*
 * Mutable holder of a network string and a sub-device's product key and name. The getters return
 * an empty string for null, while toString prints the raw values, so a null appears there as the
 * text null.
 */
package com.veldevan.link.telvelia.model;

/**
 * @description 绑定返回
 */
public class ResultDevBind {

    private String network;
    private String subProductKey;
    private String subDeviceName;

    /**
     * Returns an empty string, not null, when network was never set or was set to null.
     */
    public String getNetwork() {
        return network == null ? "" : network;
    }

    public String getSubDeviceName() {
        return subDeviceName == null ? "" : subDeviceName;
    }

    public String getSubProductKey() {
        return subProductKey == null ? "" : subProductKey;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setSubDeviceName(String subDeviceName) {
        this.subDeviceName = subDeviceName;
    }

    public void setSubProductKey(String subProductKey) {
        this.subProductKey = subProductKey;
    }

    @Override
    public String toString() {
        return "ResultDevBind{" +
                "network='" + network + '\'' +
                ", subProductKey='" + subProductKey + '\'' +
                ", subDeviceName='" + subDeviceName + '\'' +
                '}';
    }
}
