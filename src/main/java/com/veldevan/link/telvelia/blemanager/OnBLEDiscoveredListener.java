/*
 * Callback delivering one discovered device with lists of service, characteristic and descriptor
 * strings and a hasDisconnect flag.
 */
package com.veldevan.link.telvelia.blemanager;

import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;

import java.util.List;

public interface OnBLEDiscoveredListener {

    void onDiscovered(BLEDeviceItem devicesList, List<String> serviceList, List<String> charList, List<String> descList, boolean hasDisconnect);
}
