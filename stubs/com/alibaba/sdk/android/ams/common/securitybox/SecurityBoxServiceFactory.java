// Stand-in for the Alibaba mobile services security box: the one box of the process.
package com.alibaba.sdk.android.ams.common.securitybox;

public class SecurityBoxServiceFactory {

    private static final SecurityBoxService SERVICE = new SecurityBoxService();

    public static SecurityBoxService getSecurityBoxService() {
        return SERVICE;
    }
}
