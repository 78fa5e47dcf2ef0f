/*
 * Holds only constants. Reordering them changes the values ordinal() returns.
 */
package com.veldevan.common.iot.model.enums;

/**
 * Which devices a discovery looks for: those found over Bluetooth, those on the network (Wi-Fi
 * or wired, and device hotspots), all, or those reached over a local connection.
 */
public enum ILDiscoveryType {
    ALL_DEVICE,
    BLE_DEVICE,
    WIRED_DEVICE,
    LOCAL_CONNECT
}
