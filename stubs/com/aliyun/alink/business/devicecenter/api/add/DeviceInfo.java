// Stand-in for the Alibaba device-center SDK's DeviceInfo: a device found or provisioned on the LAN.
package com.aliyun.alink.business.devicecenter.api.add;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String linkType;
    public String token;
    public String mac;
    public RegionInfo regionInfo;
    private final Map<String, Object> extraDeviceInfo = new HashMap<>();

    public Object getExtraDeviceInfo(String key) {
        return extraDeviceInfo.get(key);
    }

    public void addExtraDeviceInfo(String key, Object value) {
        extraDeviceInfo.put(key, value);
    }

    @Override
    public String toString() {
        return "DeviceInfo{productKey='" + productKey + "', deviceName='" + deviceName + "', linkType='" + linkType
                + "', token='" + token + "', mac='" + mac + "', extra=" + extraDeviceInfo + "}";
    }
}
