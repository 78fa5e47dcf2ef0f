/*
 * Process-wide holder for the app id used in the Alipay authorization URL and the bind request,
 * plus a fixed mini-app id used by the device transfer calls.
 */
package com.aliyun.iot.sdk.account.bind;

public class AuthConfigManager {

    private String appId;

    private AuthConfigManager() {

    }

    private static AuthConfigManager instance;

    public static AuthConfigManager getInstance() {
        if(instance == null) {
            synchronized (AuthConfigManager.class) {
                if(instance == null) instance = new AuthConfigManager();
            }
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Must be called before any auth or bind; until then getAppId returns null.
     */
    public void setAppID(String appId) {
        this.appId = appId;
    }

    public String getMiniAppId() {
        return "YOUR_MINI_APP_ID";
    }

}
