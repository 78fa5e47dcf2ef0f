/*
 * Generic callback that receives a typed result, or an int code and message, and names three
 * codes.
 */
package com.veldevan.common.iot.protocol.listener;

public interface IDeviceListListener<T> {
    int ERROR_CODE_SUCCESS = 0;
    int ERROR_CODE_FAILURE = -1;

    int ERROR_JSON_PARSER_EXCEPTION = -3;

    void onSuccess(T result);

    void onFailed(int i, String msg);

}
