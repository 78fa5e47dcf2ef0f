/*
 * Lazily created singleton that caches one CommonDeviceProperties per device id. The map and each
 * entry are created on first lookup.
 */
package com.veldevan.iot.manager.properties;

import com.veldevan.iot.manager.properties.base.CommonDeviceProperties;

import java.util.HashMap;
import java.util.Map;

public class DevicePropertiesManager {
    private static DevicePropertiesManager sInstance;
    protected Map<String, CommonDeviceProperties> devicePropertiesMap;
    public synchronized static DevicePropertiesManager getInstance() {
        if (null == sInstance) {
            sInstance = new DevicePropertiesManager();
        }
        return sInstance;
    }
    /**
     * Get-or-create lookup; the map is allocated on the first call. Unlike getInstance, this
     * method is not synchronized.
     */
    public CommonDeviceProperties getDeviceProperties(String did) {
        if (devicePropertiesMap != null) {
            if (!devicePropertiesMap.isEmpty()) {
                if (devicePropertiesMap.containsKey(did)) {
                    return devicePropertiesMap.get(did);
                }
            }
        } else {
            devicePropertiesMap = new HashMap<>();
        }
        // Reached when the map is new or empty, or lacks did. The new object is stored, so later
        // calls with the same id return this same instance.
        CommonDeviceProperties commonDeviceProperties = new CommonDeviceProperties(did);
        devicePropertiesMap.put(did, commonDeviceProperties);
        return commonDeviceProperties;
    }
}
