/*
 * Holds one pin code string; getPinCode() returns an empty string when it is null, as after the
 * no-argument constructor.
 */
package com.veldevan.independent.iot.api.req.bean;

public class PinCodeData {
    private String pinCode;


    public PinCodeData(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode == null ? "" : pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public PinCodeData() {
    }
}
