// Stand-in for the Alibaba cloud push SDK: errors of the push channel.
package com.alibaba.sdk.android.push.common.global;

public enum VIPErrorEnum {
    VIP_BIND_AGOO_EXCEPTION(1001, "bind agoo failed"),
    VIP_UNBIND_AGOO_EXCEPTION(1002, "unbind agoo failed");

    private final int errorCode;
    private final String errorMessage;

    VIPErrorEnum(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
