// Stand-in for the Alibaba IoT platform SDK (API client): sends a gateway request.
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTAPIClient {

    void send(IoTRequest request, IoTCallback callback);
}
