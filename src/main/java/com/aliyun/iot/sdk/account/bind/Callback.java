/*
 * Result listener: onSuccess receives the parsed data, while onFailure receives a code, a message
 * and an optional exception.
 */
package com.aliyun.iot.sdk.account.bind;

public interface Callback<T> {
    void onSuccess(T data);
    void onFailure(int code, String message, Exception ex);
}
