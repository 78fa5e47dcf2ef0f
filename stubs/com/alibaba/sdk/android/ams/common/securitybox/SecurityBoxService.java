// Stand-in for the Alibaba mobile services security box: keeps keys in memory; no key is made.
package com.alibaba.sdk.android.ams.common.securitybox;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityBoxService {

    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private volatile String appKey;
    private volatile String appSecret;
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");

    public void writeKey(String key, String value) {
        if (value == null) {
            keys.remove(key);
        } else {
            keys.put(key, value);
        }
    }

    public String readKey(String key) {
        return keys.get(key);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getMpsDeviceId() {
        return deviceId;
    }
}
