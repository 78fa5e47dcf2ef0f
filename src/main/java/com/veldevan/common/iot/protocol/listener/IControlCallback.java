/*
 * Reports a string result on success, or a string code and message on error.
 */
package com.veldevan.common.iot.protocol.listener;

public interface IControlCallback {
    void onSuccess(String result);

    void onError(String code, String msg);
}
