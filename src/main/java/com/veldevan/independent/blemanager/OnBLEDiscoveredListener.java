/*
 * Receives a discovered device with its lists of services, characteristics and descriptors, plus
 * an isUpdated flag.
 */
package com.veldevan.independent.blemanager;

import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;

import java.util.List;

public interface OnBLEDiscoveredListener {
    public void onDiscovered(BLEDeviceItem device, List<String> services, List<String> characteristics, List<String> descriptors, boolean isUpdated);
}
