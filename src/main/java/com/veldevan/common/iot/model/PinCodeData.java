/*
 * Wraps one pin code string. The getter turns a null code, including the default left by the
 * no-argument constructor, into an empty string.
 */
package com.veldevan.common.iot.model;

public class PinCodeData {
    private String pinCode;

    public PinCodeData() {
    }

    public PinCodeData(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode == null ? "" : pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
