// Stand-in for the Alibaba IoT platform SDK (credential): the account's IoT credential.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialManage {

    IoTCredentialData getIoTCredential();

    String getIoTIdentity();

    void asyncRefreshIoTCredential(IoTCredentialListener listener);

    void setIotTokenInvalidListener(IoTTokenInvalidListener listener);
}
