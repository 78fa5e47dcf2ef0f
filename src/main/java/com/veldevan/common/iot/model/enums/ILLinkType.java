/*
 * Lists the ways a device can be linked or bound. Each constant carries a string identical to its
 * own name, and info() returns that string.
 */
package com.veldevan.common.iot.model.enums;

public enum ILLinkType {
    AP("AP"),
    QR("QR"),
    WN("WN"),
    BLE("BLE"),
    BLE_1("BLE_1"),
    BLE_2("BLE_2"),
    EZ("EZ"),
    BC("BC"),
    PA("PA"),
    WN_QR("WN_QR"),
    AP_PAIR_BIND("AP_PAIR_BIND"),
    LOCAL_TCP("LOCAL_TCP"),;

    private final String info;

    ILLinkType(String info) {
        this.info = info;
    }

    public String info() {
        return this.info;
    }
}
