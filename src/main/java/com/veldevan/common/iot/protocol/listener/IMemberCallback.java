package com.veldevan.common.iot.protocol.listener;

/**
 * Callback for member and share requests. Failure codes are zero or negative.
 */
public interface IMemberCallback<T> {

    int ERROR_CODE_SUCCESS = 0;

    int ERROR_CODE_FAILURE = -1;
    int ERROR_CODE_NOT_FOUNT_UID= -8;
    /**
     * This equals ERROR_CODE_FAILURE (-1), so a receiver cannot tell a permission failure from a
     * generic failure by code alone.
     */
    int ERROR_CODE_PERMISSION_DENIED = -1;
    /**
     * These codes run from -11 to -13 and cover the different already-shared cases.
     */
    int ERROR_CODE_ALAR_SHAER = -11;
    int ERROR_CODE_ALAR_SHAER_WAIT = -12;
    int ERROR_CODE_ALAR_SHAER_SELF = -13;
    /**
     * 请求结果成功回调
     *
     * @param obj 请求结果
     */
    void onSuccess(T obj);

    /**
     * 请求结果失败回调
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onFailed(int code, String msg);
}
