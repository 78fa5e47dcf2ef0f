// Stand-in for the Alibaba IoT platform SDK (credential): result of a credential refresh.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialListener {

    void onRefreshIoTCredentialFailed(IoTCredentialManageError error);

    void onRefreshIoTCredentialSuccess(IoTCredentialData data);
}
