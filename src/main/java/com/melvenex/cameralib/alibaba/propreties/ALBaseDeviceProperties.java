/*
 * Generic cloud-backed property store for one device. updatePropertyCloud fetches all properties
 * from ILIotKit's thing manager and caches each helper key's value; getPropertyCloud and the array
 * form both fall back to that full refresh. setPropertyCloud sends one property through
 * ImiSDKManager's host API and caches it only after the cloud accepts it. mPropertiesHelper
 * supplies both the keys read and the names written, and results reach the callback through
 * notifyOnUISuccess and notifyOnUIFailed.
 */
package com.melvenex.cameralib.alibaba.propreties;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.sdk.ImiSDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ALBaseDeviceProperties<T> extends BaseDeviceProperties<T> {

    public static final String TAG = ALBaseDeviceProperties.class.getSimpleName();

    public ALBaseDeviceProperties(String deviceId) {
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

    @Override
    public void getPropertyCloud(T action
            , IPropertiesCallback<String> callback) {
        updatePropertyCloud(callback);
    }

    @Override
    public void setPropertyCloud(T methodName, Object value
            , IPropertiesCallback<String> callback) {
        // The request key is transformSet plus transform; the cache key in onSuccess is transform
        // alone, the same form of key the refresh stores under.
        String subKey = mPropertiesHelper.transformSet(methodName) + mPropertiesHelper.transform(methodName);
        Map<String, Object> params = new HashMap<>();
        // Integers and numeric strings are sent as ints, so "3" becomes 3, and a non-numeric
        // string throws NumberFormatException here; both JSONArray types and any other value go in
        // as they are.
        if (value instanceof Integer) {
            params.put(subKey, ((Integer) value).intValue());
        } else if (value instanceof String) {
            params.put(subKey, Integer.parseInt(value.toString()));
        } else if (value instanceof JSONArray) {
            params.put(subKey, (JSONArray) value);
        } else if (value instanceof com.alibaba.fastjson.JSONArray) {
            params.put(subKey, (com.alibaba.fastjson.JSONArray) value);
        } else {
            params.put(subKey, value);
        }
        ImiSDKManager.getInstance().getHostApi().updateProperty(mDeviceId, params, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // value.toString() is cached, so an Integer 3 is stored as "3".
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
    public void updatePropertyCloud(T[] methodNames
            , IPropertiesCallback<String> callback) {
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
                    // Properties sit under a data object; getJSONObject throws when it is missing,
                    // which ends in onFailed with -1 and nothing cached. With
                    // {"data":{"K":{"value":"0"}}} and K among the helper keys, "0" is stored
                    // under K.
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    for (int i = 0; i < mPropertiesHelper.getKeys().length; i++) {
                        String mNewKey = mPropertiesHelper.getKeys()[i];
                        JSONObject json = jsonData.optJSONObject(mNewKey);
                        if (json != null) {
                            String value = json.optString("value");
                            // Empty values are skipped, keeping whatever was cached before.
                            if (!TextUtils.isEmpty(value)) {
                                storeProperty(mNewKey, value);
                            }
                        }
                    }
                    // The callback receives the whole raw response, not only the cached values.
                    notifyOnUISuccess(callback, jsonResult);
                } catch (Exception e) {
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
