/*
 * Holds a device address and product key and joins them into a single access-point identifier
 * string.
 */
package com.veldevan.common.iot.model;

public class ApDeviceInfo {

    private String address;

    private String productKey;

    public String getAddress() {
        return address;
    }

    /**
     * Joins a fixed prefix, the key and the address with underscores, so key k1 and address a2
     * give imi_k1_a2. A null field is printed as the text null.
     */
    public String getApInfo() {
        return "imi_" + productKey + "_" + address;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
