// Stand-in for the Alibaba IoT platform SDK (API client): a gateway answer (code 200 is success).
package com.aliyun.iot.aep.sdk.apiclient.callback;

public interface IoTResponse {

    String getId();

    int getCode();

    String getMessage();

    String getLocalizedMsg();

    Object getData();

    byte[] getRawData();
}
