/*
 * Holds a device name and product key given at construction, plus two public-key strings that are
 * filled later through setters.
 */
package com.veldevan.link.telvelia.model;

public class BleDeviceTkDto {

    private String deviceName;
    private String devicePublicKey;
    private String devicePublicKeyCloud;
    private String productKey;

    /**
     * Sets only the device name and product key; both public-key fields stay null until their
     * setters run.
     */
    public BleDeviceTkDto(String deviceName, String productKey) {
        this.deviceName = deviceName;
        this.productKey = productKey;
    }

    /**
     * Every getter in this class maps null to an empty string, so callers see "" rather than null,
     * even when null was passed to the constructor or a setter.
     */
    public String getDeviceName() {
        return deviceName == null ? "" : deviceName;
    }

    public String getDevicePublicKey() {
        return devicePublicKey == null ? "" : devicePublicKey;
    }

    public String getDevicePublicKeyCloud() {
        return devicePublicKeyCloud == null ? "" : devicePublicKeyCloud;
    }

    public String getProductKey() {
        return productKey == null ? "" : productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevicePublicKey(String devicePublicKey) {
        this.devicePublicKey = devicePublicKey;
    }

    public void setDevicePublicKeyCloud(String devicePublicKeyCloud) {
        this.devicePublicKeyCloud = devicePublicKeyCloud;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
