/*
 * Requests two lists from the scene endpoints. One method lists the abilities of a single device
 * by iotId, and the other pages through devices for a home. Both send flowType with their other
 * parameters, build an ILNetItem for ILNetKit's default client and hand the raw response string to
 * the caller's ILCallback.
 */
package com.veldevan.automationmodule.model.mvp;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

public class DeviceListModel {

    private static final String SCENE_THING_LIST = "/scene/thing/list";
    private String TAG = DeviceListModel.class.getSimpleName();

    /**
     * iotId and flowType are sent as given. Nothing here checks the range of flowType or whether
     * iotId is null.
     */
    public void getDeviceActionList(String iotId, int flowType, final ILCallback<String> callback) {

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("iotId", iotId);
        params.put("flowType", flowType);
        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/iotid/scene/ability/tsl/list")
                .apiVersion("1.0.2")
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // The caller's onFailed runs before the code and message are logged, which is the
                // reverse of supportDeviceList.
                callback.onFailed(e);
                Log.i(TAG, "onFailed: " + e.getCode());
                Log.i(TAG, "onFailed: " + e.getMessage());
            }

            @Override
            public void onSuccess(String responseModel) {
                super.onSuccess(responseModel);
                callback.onSuccess(responseModel);
            }
        });

    }

    /**
     * pageNum and pageSize are sent as given, and nothing checks that they are positive. Which
     * page comes back is decided entirely by the caller's values.
     */
    public void supportDeviceList(int pageNum, int pageSize, boolean authType, String homeId, int flowType, final ILCallback<String> callback) {


        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // authType is sent as a boolean value in the map, with no conversion.
        params.put("authType", authType);
        params.put("homeId", homeId);
        params.put("flowType", flowType);

        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl(SCENE_THING_LIST)
                .apiVersion("1.0.5")
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.i(TAG, "onFailed: " + e.getCode());
                Log.i(TAG, "onFailed: " + e.getMessage());
                callback.onFailed(e);

            }

            @Override
            public void onSuccess(String responseModel) {
                super.onSuccess(responseModel);
                Log.i(TAG, "onSuccess: " + responseModel);
                // The response is logged before the empty check, so an empty or null reply is
                // still logged. It then reaches neither onSuccess nor onFailed.
                if (!TextUtils.isEmpty(responseModel)) {
                    callback.onSuccess(responseModel);
                }
            }
        });
    }


}
