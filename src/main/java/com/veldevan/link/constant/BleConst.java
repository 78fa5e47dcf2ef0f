/*
 * Bluetooth UUID strings and a log tag shared by the BLE code.
 */
package com.veldevan.link.constant;

import android.os.ParcelUuid;

public interface BleConst {
    String TAG = "[TELVELIA_WD_BLE]";

    /**
     * uuid base value
     */
    String UUID_BASE = "0000%4s-0000-1000-8000-00805f9b34fb";


    String IMI_BLE_SERVICE_UUID = "4a6e4000-5e16-459a-9e5b-86f23a314181";
    /**
     * 写UUID
     */
    String IMI_BLE_WRITE_SERVICE_UUID = "4a6e4008-5e16-459a-9e5b-86f23a314181";
    /**
     * 通知UUID
     */
    String IMI_BLE_NOTIFY_SERVICE_UUID = "4a6e4007-5e16-459a-9e5b-86f23a314181";

    String IMI_BLE_UUID = "0000fe95-0000-1000-8000-00805f9b34fb";

    /**
     * %4s pads to four characters, so "fe95" gives "0000fe95-0000-1000-8000-00805f9b34fb", the
     * same text as IMI_BLE_UUID.
     */
    ParcelUuid IMI_SERVICE_UUID = ParcelUuid.fromString(String.format(UUID_BASE,"fe95"));
}
