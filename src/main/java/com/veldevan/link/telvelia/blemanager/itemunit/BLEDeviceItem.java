/*
 * Plain holder for one scanned BLE device: identifier, name, signal strength, MAC and service
 * data; toString prints every field.
 */
package com.veldevan.link.telvelia.blemanager.itemunit;

import android.os.ParcelUuid;

import java.util.Map;

public class BLEDeviceItem {
    public String identifier;
    public String name;
    public int rssi;
    public String mac;
    /**
     * Maps each service ParcelUuid to its raw data bytes; the map's own toString prints the byte
     * arrays as object references, not contents.
     */
    public Map<ParcelUuid, byte[]> serviceData;

    @Override
    public String toString() {
        return "BLEDeviceItem{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", rssi=" + rssi +
                ", mac='" + mac + '\'' +
                ", serviceData=" + serviceData +
                '}';
    }
}
