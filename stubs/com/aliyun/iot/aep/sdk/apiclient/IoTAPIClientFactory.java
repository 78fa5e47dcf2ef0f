// Stand-in for the Alibaba IoT platform SDK (API client): gives the one client of the process.
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {

    public IoTAPIClient getClient() {
        return IoTAPIClientImpl.getInstance();
    }
}
