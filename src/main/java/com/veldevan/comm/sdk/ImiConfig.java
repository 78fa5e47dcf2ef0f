/*
 * Holds SDK settings keyed by a required application ID, plus an optional environment and SDK
 * type. The getters for ID and environment substitute an empty string for null. setSdkType returns
 * the instance for chaining, but setEnv does not.
 */
package com.veldevan.comm.sdk;

import android.text.TextUtils;
import android.util.Log;

public class ImiConfig {
    private static final String TAG = "ImiConfig";
    public static final String PRODUCT_ENV_PROD="production";
    public static final String PRODUCT_ENV_DEV="develop";
    private SDKType sdkType;
    public String env;
    public String appID;
    public ImiConfig(String appID){
        this.appID = appID;
        // TextUtils.isEmpty rejects both null and "", so either input makes construction fail
        // before the log call.
        if(TextUtils.isEmpty(appID)){
            throw new IllegalArgumentException(" AppID can not be null ");
        }
        Log.d(TAG, "ImiConfig appID : " + appID);
    }

    public String getAppID() {
        return appID==null?"":appID;
    }

    public String getEnv() {
        return env==null?"":env;
    }

    public ImiConfig setSdkType(SDKType sdkType) {
        this.sdkType = sdkType;
        return this;
    }

    public SDKType getSdkType() {
        return sdkType;
    }

    public void setEnv(String env) {
        this.env = env;
    }
}
