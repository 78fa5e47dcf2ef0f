/*
 * Generic callback for a typed value, or an int code with a message.
 */
package com.veldevan.common.iot.protocol.properties;

public interface IPropertiesCallback<T> {
     int ERROR_CODE_SUCCESS = 0;
     int ERROR_CODE_FAILURE = 1;
    void onSuccess(T value);

    void onFailed(int i, String msg);
}
