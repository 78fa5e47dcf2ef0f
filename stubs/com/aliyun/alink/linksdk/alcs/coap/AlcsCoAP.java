// Stand-in for the Alibaba link SDK's local CoAP engine (com.aliyun.alink.linksdk.alcs); only
// its log level is set by the app.
package com.aliyun.alink.linksdk.alcs.coap;

public class AlcsCoAP {
    private static int logLevel = 5;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }
}
