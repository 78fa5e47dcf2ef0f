// Stand-in for the Alibaba IoT platform SDK (API client): the scheme of a gateway request.
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP,
    HTTPS
}
