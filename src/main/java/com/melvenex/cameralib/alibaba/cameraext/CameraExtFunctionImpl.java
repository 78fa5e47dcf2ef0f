/*
 * Asks the device, found through IPCManager by its id, to capture a panorama picture, and reports
 * the picture id to the caller's callback. A failed request is passed on as ERROR_CODE_FAILURE
 * with the exception text. A successful body is parsed as JSON and its "pictureId" string is
 * returned.
 */
package com.melvenex.cameralib.alibaba.cameraext;

import com.veldevan.common.exception.ILException;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.core.ICameraExtFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraExtFunctionImpl implements ICameraExtFunction {
    private String TAG = "CameraExtFunctionImpl";

    @Override
    public void picPanoramaCapture(String deviceId, final CameraExtFunctionCallback callback) {
        IPCManager.getInstance().getDevice(deviceId).capture(new ILRequestCallback() {
            @Override
            public void onFailed(ILException error) {
                callback.onFailed(CameraExtFunctionCallback.ERROR_CODE_FAILURE, error.toString());
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // getString throws JSONException when the key is absent, so a body without
                    // "pictureId" fails the same way as one that is not JSON at all.
                    String value = jsonObject.getString("pictureId");
                    callback.onSuccess(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(CameraExtFunctionCallback.ERROR_JSON_PARSER_EXCEPTION, e.toString());
                }
            }
        });
    }

}
