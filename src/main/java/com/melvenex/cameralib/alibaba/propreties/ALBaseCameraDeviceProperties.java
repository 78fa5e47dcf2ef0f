/*
 * Camera copy of the cloud property logic in ALBaseDeviceProperties, fixed to
 * CameraPropertiesMethod. Reads fetch the whole property set from ILIotKit's thing manager and
 * cache each helper key's value; writes go through ImiSDKManager's host API and update the cache
 * only on success. Unlike the base class, it reads property objects from the top level of the
 * response rather than under data. A write value that is not an Integer, String or JSONArray adds
 * no entry to the request.
 */
package com.melvenex.cameralib.alibaba.propreties;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.ILIotKit;
import com.veldevan.sdk.ImiSDKManager;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ALBaseCameraDeviceProperties extends ALBaseDeviceProperties<CameraPropertiesMethod> {

    private static final String TAG = ALBaseCameraDeviceProperties.class.getSimpleName();

    public ALBaseCameraDeviceProperties(String deviceId) {
        super(deviceId);

    }

    @Override
    public String onValue() {
        return "1";
    }

    @Override
    public String offValue() {
        return "0";
    }

    /**
     * Reads the cached ATTR_KEY_POWER value, passing true as the default for when nothing is
     * cached.
     */
    public boolean isPowerOn() {
        return getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true);
    }

    @Override
    public void getPropertyCloud(CameraPropertiesMethod action
            , IPropertiesCallback<String> callback) {
        // The requested property is ignored; the whole set is refreshed and the callback gets the
        // raw response.
        updatePropertyCloud(callback);
    }

    @Override
    public void setPropertyCloud(CameraPropertiesMethod methodName, Object value
            , IPropertiesCallback<String> callback) {
        // The request key joins transformSet and transform for the method, while the cache key
        // written on success is transform alone.
        String subKey = mPropertiesHelper.transformSet(methodName) + mPropertiesHelper.transform(methodName);
        Map<String, Object> params = new HashMap<>();
        // A String has to hold an integer: "1" is sent as 1, and a non-numeric string throws
        // NumberFormatException before any request is made.
        if (value instanceof Integer) {
            params.put(subKey, ((Integer) value).intValue());
        } else if (value instanceof String) {
            params.put(subKey, Integer.parseInt(value.toString()));
        } else if (value instanceof JSONArray) {
            params.put(subKey, (JSONArray) value);
        } else if (value instanceof com.alibaba.fastjson.JSONArray) {
            params.put(subKey, (com.alibaba.fastjson.JSONArray) value);
        }
        ImiSDKManager.getInstance().getHostApi().updateProperty(mDeviceId, params, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The local cache is written only after the cloud accepts it, under the
                // transformed name that reads and refreshes use.
                storeProperty(mPropertiesHelper.transform(methodName), value.toString());
                notifyOnUISuccess(callback, result);
            }

            @Override
            public void onFailed(int code, String msg) {
                notifyOnUIFailed(callback, code, msg);
            }
        });
    }

    @Override
    public void updatePropertyCloud(CameraPropertiesMethod[] methodNames
            , IPropertiesCallback<String> callback) {
        // The list of methods is ignored; the full refresh runs.
        updatePropertyCloud(callback);
    }

    @Override
    public void updatePropertyCloud(IPropertiesCallback<String> callback) {
        ILIotKit.getThingManager().getProperties(mDeviceId, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: result " + result);
                String jsonResult = result;
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // Only the helper's keys are read, and each must map to an object whose
                    // non-empty "value" string is cached: {"K":{"value":"1"}} with K among the
                    // keys stores "1" under K, while a missing K or an empty value leaves the
                    // cached entry as it was.
                    for (int i = 0; i < mPropertiesHelper.getKeys().length; i++) {
                        String mNewKey = mPropertiesHelper.getKeys()[i];
                        JSONObject json = jsonObject.optJSONObject(mNewKey);
                        if (json != null) {
                            String value = json.optString("value");
                            if (!TextUtils.isEmpty(value)) {
                                storeProperty(mNewKey, value);
                            }
                        }
                    }
                    notifyOnUISuccess(callback, jsonResult);
                } catch (Exception e) {
                    // Invalid JSON, or an error while caching, ends in onFailed with code -1.
                    notifyOnUIFailed(callback, -1, e.toString());
                }
            }

            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailed: result " + e.toString());
                notifyOnUIFailed(callback, e.getCode(), e.getMessage());
            }
        });
    }

}
