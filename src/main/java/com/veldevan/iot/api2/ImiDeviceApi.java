/*
 * Declares asynchronous calls to list, bind, remove and rename devices; every method returns void
 * and delivers its result through an ILCallback.
 */
package com.veldevan.iot.api2;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.link.telvelia.model.ILDeviceInfo;
import com.veldevan.link.telvelia.model.TelveLiaBindSuccessResult;

import java.util.List;

public interface ImiDeviceApi {

    void getIMIDevices(ILCallback<List<ILDeviceInfo>> callback, String userId, int filterFlag, int limit);


    /**
     * Takes the same filterFlag and limit parameters as getIMIDevices, but the list is scoped by
     * homeId instead of userId.
     */
    void getIMIRoomDevice(ILCallback<List<ILDeviceInfo>> callback, String homeId, int filterFlag, int limit);

    void bindIMIDevice(String bindToken, String aliToken, String deviceId, String deviceSecret, JSONObject optionData, ILCallback<TelveLiaBindSuccessResult> callback);

    void removeIMIDevice(ILCallback<String> callback, String iotId, boolean enableIot);

    void renameIMIDevice(ILCallback<String> callback, String newName, String iotId, boolean enableAli);


}
