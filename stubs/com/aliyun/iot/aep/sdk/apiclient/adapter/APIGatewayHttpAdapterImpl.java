// Stand-in for the Alibaba IoT platform SDK (API gateway adapter): the app key is a plain local
// one (the SDK reads the real one from a security image that is not in this build).
package com.aliyun.iot.aep.sdk.apiclient.adapter;

import android.content.Context;

public class APIGatewayHttpAdapterImpl {

    /** The gateway app key, the same for every environment here. */
    public static String getAppKey(Context context, String env) {
        return "imihome-local";
    }
}
