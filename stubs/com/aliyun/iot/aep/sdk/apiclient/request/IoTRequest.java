// Stand-in for the Alibaba IoT platform SDK (API client): one gateway request.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public interface IoTRequest {

    String getId();

    String getPath();

    String getApiVersion();

    String getAuthType();

    Scheme getScheme();

    Map<String, Object> getParams();
}
