/*
 * Typed result callback: a value on success, or an error code and text.
 */
package com.melvenex.cameralib.device;

public interface IClientMessageCallback<T> {

    void onSuccess(T t);

    void onFailure(int errorCode, String errorReport);

}
