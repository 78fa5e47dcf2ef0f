// Stand-in for the Alibaba IoT platform SDK (credential): told when the cloud rejects the token.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

public interface IoTTokenInvalidListener {

    void onIoTTokenInvalid();
}
