/*
 * Concrete device properties for plain string keys, using an identity helper so each key serves as
 * its own cache key and method name, and "0" and "1" as the off and on text. Reads call ILIotKit's
 * thing manager for all of the device's properties at once and store each entry's value text.
 * Writes send a single key and value through updateProperty and cache the value's text only after
 * success. Results reach the caller's callback on BaseApp's global handler.
 */
package com.veldevan.iot.manager.properties.base;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.ILIotKit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonDeviceProperties extends BaseDeviceProperties<String> {

    public static final String TAG = "ALBaseDeviceProperties";
    public static final String OFFAL = "0";
    public static final String ONAL = "1";

    public CommonDeviceProperties(String did) {
        super(did);
    }


    @Override
    public List<String> generateSubscribeList() {
        // The helper's key list is empty, so the subscribe list is always empty.
        return Arrays.asList(getPropertiesHelper().getKeys());
    }

    @Override
    public BasePropertiesHelper<String> getPropertiesHelper() {
        // Each call builds a new helper whose three transforms all return the key unchanged, so
        // key "power" is cached under "power" and called as method "power".
        return new BasePropertiesHelper<String>() {
            @Override
            public String transform(String key) {
                return key;
            }

            @Override
            public String transformGet(String key) {
                return key;
            }

            @Override
            public String transformSet(String key) {
                return key;
            }

            @Override
            public String[] getKeys() {
               return new String[]{};
            }


        };
    }

    @Override
    public void getPropertyCloud(String key, IPropertiesCallback<String> cmCommonCallback) {
        // The key is not used; the whole property set is refreshed instead.
        updatePropertyCloud(cmCommonCallback);
    }

    @Override
    public void setPropertyCloud(final String key, Object value, final IPropertiesCallback<String> cmCommonCallback) {
        Map<String, Object> properties = new HashMap<>();

        if (value instanceof Integer) {
            properties.put(key, (int) value);
        } else if (value instanceof String) {
            // Text values must parse as integers, so "5" is sent as 5, while "abc" throws
            // NumberFormatException before any request is made.
            properties.put(key, Integer.parseInt(value.toString()));
        } else if (value instanceof JSONArray) {
            properties.put(key, (JSONArray) value);
        } else if (value instanceof com.alibaba.fastjson.JSONArray) {
            properties.put(key, (com.alibaba.fastjson.JSONArray) value);
        } else {
            properties.put(key, value);
        }
        ILIotKit.getThingManager().updateProperty(mDeviceId, properties, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The cache gets the value's text form, so writing Integer 1 stores "1", which
                // getBooleanProperty then reads as true because it matches ONAL.
                storeProperty(key, value.toString());
                notifyOnUISuccess(cmCommonCallback, result);
            }

            @Override
            public void onFailed(ILException error) {
                notifyOnUIFailed(cmCommonCallback, error.getCode(), error.getInfo());
            }
        });
    }

    @Override
    public void updatePropertyCloud(String[] keys, IPropertiesCallback<String> cmCommonCallback) {
        // The keys array is ignored and the full refresh below runs.
        updatePropertyCloud(cmCommonCallback);
    }

    @Override
    public void updatePropertyCloud(final IPropertiesCallback<String> cmCommonCallback) {
        ILIotKit.getThingManager().getProperties(mDeviceId, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: result " + result);
                try {
                    // The reply is expected to map each key to an object carrying "value", for
                    // example {"power":{"value":1}}, which stores "1" under "power".
                    JSONObject json = new JSONObject(result);
                    // 遍历Key
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        // key 对应的 json，取其中的 value
                        JSONObject keyValueJson = json.optJSONObject(key);
                        Log.d(TAG, "onSuccess: keyValueJson " + keyValueJson);

                        // Entries that are not objects, and entries whose value text is empty, are
                        // skipped and keep their cached value.
                        if (keyValueJson != null) {
                            String value = keyValueJson.optString("value");
                            if (TextUtils.isEmpty(value)) {
                                continue;
                            }

                            storeProperty(key, value);
                        }
                    }

                    notifyOnUISuccess(cmCommonCallback, result);
                } catch (Exception e) {
                    // A reply that is not valid JSON is reported as failure code -1, with the
                    // exception text as the message.
                    notifyOnUIFailed(cmCommonCallback, -1, e.toString());
                }
            }

            @Override
            public void onFailed(ILException error) {
                Log.d(TAG, "onFailed: result " + error.toString());
                notifyOnUIFailed(cmCommonCallback, error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public String offValue() {
        return OFFAL;
    }

    @Override
    public String onValue() {
        return ONAL;
    }
}
