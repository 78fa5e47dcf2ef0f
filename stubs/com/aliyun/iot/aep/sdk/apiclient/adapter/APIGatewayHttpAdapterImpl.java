// Stand-in for the Alibaba IoT platform SDK (API gateway adapter): no app key is configured here.
package com.aliyun.iot.aep.sdk.apiclient.adapter;

import android.content.Context;

public class APIGatewayHttpAdapterImpl {

    /** The gateway app key of the environment; none exists in this build, so null. */
    public static String getAppKey(Context context, String env) {
        return null;
    }
}
