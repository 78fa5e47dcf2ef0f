/*
 * Reads and writes camera properties through cloud calls and caches what comes back. Each request
 * turns a CameraPropertiesMethod into a string name with mPropertiesHelper and passes its
 * parameters as a JSONArray to callGetMethod, callSetMethod or callMethod. The callback then
 * parses a JSON reply whose "code" must be 0 and whose "result" array carries the values. Accepted
 * values go to storeProperty under the same string key, and only after that is the caller's
 * callback told of success with the raw reply. Subclasses choose the helper, which fixes the names
 * and the key list.
 */
package com.melvenex.cameralib.mijia.propreties;

import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MJBaseCameraDeviceProperties extends BaseDeviceProperties<CameraPropertiesMethod> {

    public MJBaseCameraDeviceProperties(String did) {
        super(did);
    }

    @Override
    public String offValue() {
        return "off";
    }

    @Override
    public String onValue() {
        return "on";
    }

    @Override
    public void getPropertyCloud(final CameraPropertiesMethod method, final IPropertiesCallback<String> callback) {

        // Reads take no parameters, so an empty JSONArray is sent.
        callGetMethod(method, new JSONArray(), new ILCallback<String>() {

            @Override
            public void onFailed(ILException errorInfo) {
                notifyOnUIFailed(callback, errorInfo.getCode(), errorInfo.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when "code" is absent, so a reply with no code counts as
                    // success. Any other value is reported with error code -1 and the number as
                    // the message, e.g. {"code":-2} gives the message "-2".
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        notifyOnUIFailed(callback, -1, "" + code);
                        return;
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("result");
                    // Only the first element is kept. An empty result array makes get(0) throw
                    // JSONException, which is reported as a failure, and nothing is stored.
                    Object jsonValue = jsonArray.get(0);
                    storeProperty(mPropertiesHelper.transform(method), jsonValue);
                } catch (JSONException e) {
                    notifyOnUIFailed(callback, -1, e.toString());
                    return;
                }
                // Success is signalled after storeProperty, so the cache already holds the new
                // value when the callback runs. The callback receives the whole reply string.
                notifyOnUISuccess(callback, result);
            }
        });

    }

    @Override
    public void setPropertyCloud(final CameraPropertiesMethod method, final Object value, final IPropertiesCallback<String> callback) {
        // A null value sends an empty array, a JSONArray is sent as given, and any other value is
        // wrapped, so "on" becomes ["on"].
        JSONArray array = new JSONArray();
        if (value != null) {
            if (value instanceof JSONArray) {
                array = (JSONArray) value;
            } else {
                array.put(value);
            }
        }

        callSetMethod(method, array, new ILCallback<String>() {

            @Override
            public void onFailed(ILException error) {
                notifyOnUIFailed(callback, error.getCode(), error.getMessage());
            }

            @Override
            public void onSuccess(String jsonResult) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonResult);
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        notifyOnUIFailed(callback, -1, "" + code);
                        return;
                    }
                    // The value as passed in is cached, not the wrapped array, and only after the
                    // device answers with code 0.
                    storeProperty(mPropertiesHelper.transform(method), value);

                } catch (JSONException e) {
                    notifyOnUIFailed(callback, -1, e.toString());
                    return;
                }

                notifyOnUISuccess(callback, jsonResult);
            }
        });
    }

    @Override
    public void updatePropertyCloud(final CameraPropertiesMethod[] methods, final IPropertiesCallback<String> callback) {
        // Each requested method becomes its string key, in the same order as methods, because
        // handleBatchResult pairs reply values with methods by index.
        JSONArray array = new JSONArray();
        for (CameraPropertiesMethod key : methods) {
            array.put(mPropertiesHelper.transform(key));
        }

        // The batch read goes out as the call named by ATTR_KEY_PROP, which both helpers in this
        // package map to "get_prop".
        callMethod(mPropertiesHelper.transform(CameraPropertiesMethod.ATTR_KEY_PROP), array, new ILCallback<String>() {
            @Override
            public void onFailed(ILException error) {
                Log.d("updatePropertyCloud", "onFailed: errorInfo " + error.toString());
                notifyOnUIFailed(callback, error.getCode(), error.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                Log.d("updatePropertyCloud", "onSuccess: result " + result);
                handleBatchResult(methods, result, callback);
            }
        });
    }

    // Stores each returned value under the key of the method at the same index.
    protected void handleBatchResult(CameraPropertiesMethod[] methods, String result, IPropertiesCallback<String> callback) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code != 0) {
                notifyOnUIFailed(callback, -1, "" + code);
                return;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("result");
            for (int i = 0; i < methods.length; i++) {
                // If the reply holds fewer values than methods, get(i) throws part way through.
                // Keys before that index stay stored, but the callback is told of failure. Any
                // extra values are ignored.
                Object jsonValue = jsonArray.get(i);
                storeProperty(mPropertiesHelper.transform(methods[i]), jsonValue);
            }
        } catch (JSONException e) {
            notifyOnUIFailed(callback, -1, e.toString());
            return;
        }
        notifyOnUISuccess(callback, result);
    }


    @Override
    public void updatePropertyCloud(final IPropertiesCallback<String> callback) {
        JSONArray array = new JSONArray();
        // A full read asks for every key of the helper, e.g. the 14 names in
        // PropertiesHelperIPC009.ATTR_KEYS.
        String[] keys = mPropertiesHelper.getKeys();
        for (String key : keys) {
            array.put(key);
        }

        callMethod(mPropertiesHelper.transform(CameraPropertiesMethod.ATTR_KEY_PROP), array, new ILCallback<String>() {
            @Override
            public void onFailed(ILException error) {
                Log.e("ErrorComponent", "onFailed errorInfo " + error.toString());
                notifyOnUIFailed(callback, error.getCode(), error.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                Log.e("ErrorComponent", "onSuccess result" + result);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    int code = resultObject.optInt("code");
                    if (code != 0) {
                        notifyOnUIFailed(callback, -1, "" + code);
                        return;
                    }
                    JSONArray resultArray = resultObject.optJSONArray("result");
                    Log.e("ErrorComponent", "resultArray  " + resultArray);
                    // Keys are read from the helper again on each pass and matched to reply values
                    // by position. The reply values must therefore come in the same order as
                    // getKeys.
                    for (int i = 0; i < mPropertiesHelper.getKeys().length; i++) {
                        Object jsonValue = resultArray.get(i);
                        storeProperty(mPropertiesHelper.getKeys()[i], jsonValue);
                    }
                } catch (JSONException e) {
                    notifyOnUIFailed(callback, -1, e.toString());
                    return;
                }
                notifyOnUISuccess(callback, result);
            }
        });
    }


}
