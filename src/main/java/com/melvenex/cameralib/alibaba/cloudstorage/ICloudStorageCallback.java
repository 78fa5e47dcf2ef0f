/*
 * Callback for a cloud storage request that gets either a failure code and message or the parsed
 * data of type T.
 */
package com.melvenex.cameralib.alibaba.cloudstorage;

public interface ICloudStorageCallback<T> {
    void onFailed(int code,String msg);
    void onSuccess(T data);
}
