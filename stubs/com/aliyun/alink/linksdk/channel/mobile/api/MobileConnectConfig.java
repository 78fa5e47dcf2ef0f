// Stand-in for the Alibaba link SDK's mobile channel configuration.
package com.aliyun.alink.linksdk.channel.mobile.api;

public class MobileConnectConfig {
    public String appkey;
    public String securityGuardAuthcode;

    @Override
    public String toString() {
        return "MobileConnectConfig{appkey='" + appkey + "', securityGuardAuthcode='" + securityGuardAuthcode + "'}";
    }
}
