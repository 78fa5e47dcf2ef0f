/*
 * Declares the server calls a BLE pairing flow needs. These fetch a device token from ids,
 * credentials, region and MCU version, initialise a device token, fetch lock ciphers by address,
 * confirm a session, and read extra key-value info for a user. Each call reports its result
 * asynchronously through an ILCallback.
 */
package com.veldevan.link.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.link.telvelia.model.LMTKResult;
import com.veldevan.link.telvelia.model.TKResult;

import java.util.Map;

public interface IBleApiProtocol {

    /**
     * 从服务端获取tk
     * @param devId 设备id
     * @param userId userId
     * @param mcuVer mcu版本号
     * @param callback 结果回调
     */
    void getLMTK(String devId, String productId, String userId,
                 String ak, String sk, String region, String mcuVer, ILCallback<LMTKResult> callback);

    /**
     * 初始化
     */
    void deviceInitTK(String devId, String productId, String userId,
                      String ak, String sk,String region , ILCallback<TKResult> callback);


    void getLockCiphers(String userId, String productId, String address, ILCallback<String> callback);

    void lmtkConfirm(String devId, String sessionId, ILCallback<String> callback);

    /**
     * 查询扩展信息
     */
    void getDeviceExtraInfo(String userId, ILCallback<Map<String, String>> callback);

}
