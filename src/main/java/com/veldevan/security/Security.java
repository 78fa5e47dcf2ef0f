/*
 * Holds an app id and key pair that is set once at construction and only read afterwards; the
 * fields are final and have no setters.
 */
package com.veldevan.security;

/**
 * The app's id and the key signed for one login request.
 */
public class Security {

    private final String appID;
    private final String appKey;

    public Security(String appID, String appKey) {
        this.appID = appID;
        this.appKey = appKey;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }
}
