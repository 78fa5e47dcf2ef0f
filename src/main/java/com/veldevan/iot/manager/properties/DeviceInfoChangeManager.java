/*
 * Hands out one DeviceInfoEventSource per device id. Each is created on its first request and then
 * kept in a static map.
 */
package com.veldevan.iot.manager.properties;

import android.util.ArrayMap;

/**
 * 每个设备 did 对应一个 DeviceInfoEventSource
 */
public class DeviceInfoChangeManager {
    private final static ArrayMap<String, DeviceInfoEventSource> INSTANCE_LIST = new ArrayMap<>();

    /**
     * Synchronized, so two concurrent first requests for the same id get the same source. The
     * shown code never removes entries.
     */
    public synchronized static DeviceInfoEventSource getInstance(String did) {
        DeviceInfoEventSource deviceInfoChangeManager = INSTANCE_LIST.get(did);
        if (deviceInfoChangeManager == null) {
            deviceInfoChangeManager = new DeviceInfoEventSource(did);
            INSTANCE_LIST.put(did, deviceInfoChangeManager);
        }
        return deviceInfoChangeManager;
    }
}
