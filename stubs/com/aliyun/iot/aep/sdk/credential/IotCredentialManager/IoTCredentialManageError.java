// Stand-in for the Alibaba IoT platform SDK (credential): why a credential refresh failed.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

public class IoTCredentialManageError {

    public static final int ERROR_NOT_LOGIN = 1;
    public static final int ERROR_REFRESH_FAILED = 2;

    public int errorCode;
    public String detail;

    public IoTCredentialManageError(int errorCode, String detail) {
        this.errorCode = errorCode;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "IoTCredentialManageError{errorCode=" + errorCode + ", detail=" + detail + '}';
    }
}
