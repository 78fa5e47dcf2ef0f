package com.veldevan.media.player;

import com.veldevan.common.callback.ILCallback;

/**
 * Both overloads deliver their result only through the callback, not as a return value.
 */
public interface ICameraControllerHelper {
    /**
     * 获取透传密钥
     *
     * @param deviceId 设备 did
     * @param callback 结果回调
     */
    void getClientPassword(String deviceId, ILCallback<Object> callback);

    /**
     * 获取透传密钥
     *
     * @param deviceId 设备 did
     * @param mac      设备 mac
     * @param callback 结果回调
     */
    void getClientPassword(String deviceId, String mac, ILCallback<Object> callback);
}
