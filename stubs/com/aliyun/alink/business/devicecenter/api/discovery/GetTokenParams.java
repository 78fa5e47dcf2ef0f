// Stand-in for the Alibaba device-center SDK's token query.
package com.aliyun.alink.business.devicecenter.api.discovery;

public class GetTokenParams {
    public String productKey;
    public String deviceName;
    /** ms between polls, and ms until the query fails. */
    public long interval = 3000;
    public long timeout = 60000;
}
