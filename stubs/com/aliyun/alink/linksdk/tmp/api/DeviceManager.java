// Stand-in for the Alibaba link SDK's thing-model DeviceManager: it keeps the access tokens of
// the devices that panels talk to, which the app clears on logout.
package com.aliyun.alink.linksdk.tmp.api;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    private final Map<String, String> accessTokens = new HashMap<>();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing in this stub ever puts into accessTokens, so this clears a map that is always empty.
     */
    public synchronized void clearAccessTokenCache() {
        accessTokens.clear();
    }
}
