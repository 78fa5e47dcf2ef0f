/*
 * Keeps a per-device cache of property values keyed by string, and turns typed keys of type T into
 * those strings and into RPC method names through a BasePropertiesHelper supplied by the subclass.
 * Values arrive from the device's property channel, which the constructor subscribes to, or from
 * updatePropertyLocal and subclasses. Each one goes through storeProperty, which posts a change
 * notice to weakly held listeners on BaseApp's global handler. Typed getters read the cache and
 * fall back to a default when a value is absent or of an unexpected kind. The callMethod overloads
 * wrap a method name and its parameters into a request object and hand it to baseRequest, which
 * sends it through ILThingManager.invokeService and relays the outcome.
 */
package com.veldevan.iot.manager.properties.base;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IProperties;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.iot.manager.ILThingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseDeviceProperties<T> implements IProperties<T> {
    protected String mDeviceId;
    protected BasePropertiesHelper<T> mPropertiesHelper;
    /**
     * Scratch map reused by storeProperty to hold a snapshot of mProperties, so the previous value
     * of a key can be compared after the new one is written.
     */
    private final HashMap<String, Object> mPropertiesMapTemp;
    /**
     * Keys listed here are reported as unsupported by isSupport. The map starts empty, and the
     * constructor replaces it with whatever notSupportMap returns; the base version returns this
     * same empty map, so every key counts as supported.
     */
    private Map<T, Boolean> mNoSupportMap = new HashMap<>();
    /**
     * Built by a field initializer, which runs before the constructor body, so it is already
     * non-null when the constructor registers it. Pushed keys are stored as they come, without
     * going through the helper's transform.
     */
    PropertiesChannelManager.IPropertiesMsgListener mMsgListener = this::onCommand;

    private void onCommand(String key, Object value) {
        Log.d("BaseDeviceProperties", "onCommand: key" + key + " value" + value);
        storeProperty(key, value);
    }

    /**
     * Listeners are held through WeakReference, so registering one does not keep it alive. A
     * collected listener leaves a cleared reference in the list, which dispatchStateChanged skips.
     */
    private final ArrayList<WeakReference<PropertiesChangedListener<String>>> mStateChangedListeners = new ArrayList<>();

    /**
     * Cache of the latest values, keyed by the transformed key string; every typed getter reads
     * from here.
     */
    protected HashMap<String, Object> mProperties = new HashMap<String, Object>();

    /**
     * create BaseProperties
     *
     * @param did device id
     */
    public BaseDeviceProperties(String did) {
        // Created before the id check, so the final field is assigned even on the path that
        // throws.
        mPropertiesMapTemp = new HashMap<>();
        if (TextUtils.isEmpty(did)) {
            throw new IllegalArgumentException("did can not be null");
        }
        mDeviceId = did;
        // notSupportMap and getPropertiesHelper are overridable and run here, before the subclass
        // constructor body, so subclass overrides must not depend on subclass instance fields.
        mNoSupportMap = notSupportMap();
        // Every key lookup goes through this helper; the constructor sets it once, and an override
        // must return a non-null helper or all getters fail.
        mPropertiesHelper = getPropertiesHelper();
        //监听属性上报
        ILThingManager.getInstance().getPropertiesChannelManager(did)
                .registerListener(mMsgListener);
    }

    /**
     * add PropertiesChangedListener
     *
     * @param listener
     */
    public void addStateChangedListener(PropertiesChangedListener listener) {
        // Null is ignored, and a listener already present (compared by identity) is not added
        // twice, so removeStateChangedListener only has one entry to drop.
        if (listener != null) {
            for (WeakReference<PropertiesChangedListener<String>> weakReference : mStateChangedListeners) {
                if (weakReference.get() == listener) {
                    return;
                }
            }
            mStateChangedListeners.add(new WeakReference(listener));
        }
    }

    /**
     * 设置属性,通过rpc请求
     *
     * @param key      key
     * @param property property
     * @param callback callback
     */
    protected void callSetMethod(T key, JSONArray property, ILCallback<String> callback) {
        // The method name is the set prefix joined directly to the key, for example transformSet
        // "set_" with transform "power" gives "set_power".
        callMethod(mPropertiesHelper.transformSet(key) + mPropertiesHelper.transform(key), property, callback);
    }

    /**
     * rpc请求方式
     *
     * @param params   params
     * @param callback callback
     */
    public void baseRequest(JSONObject params, ILCallback<String> callback) {
        // Checked before anything else, so a missing id fails at once with an exception instead of
        // reaching the thing manager.
        if (TextUtils.isEmpty(mDeviceId)) {
            throw new NullPointerException(" rpc request deviceId == null");
        }
        String method = null;
        Map<String, Object> property = new HashMap<>();

        try {
            // This NullPointerException is not a JSONException, so the catch below does not handle
            // it and it propagates to the caller.
            method = params.getString("method");
            if (TextUtils.isEmpty(method)) {
                throw new NullPointerException(" rpc request method == null");
            }
            // The params value is read back as text and reparsed by JSONTokener, so it comes back
            // as a JSONObject or JSONArray whichever the callMethod overload put in.
            Object parmsValueE = new JSONTokener(params.getString("params")).nextValue();
            if (parmsValueE instanceof JSONObject) {
            } else if (parmsValueE instanceof JSONArray) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Both outcomes are passed on only when a callback was given; the success result is turned
        // into text with String.valueOf.
        ILThingManager.getInstance().invokeService(mDeviceId, method, property, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                System.out.println("callMethod:onSuccess:" + result);

                if (callback != null) {
                    callback.onSuccess(String.valueOf(result));
                }
            }

            @Override
            public void onFailed(ILException e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * 调用设置属性
     *
     * @param key                key
     * @param params             params
     * @param cmCommonCallback cmCommonCallback
     */
    @Override
    public void callMethod(T key, JSONObject params, IPropertiesCallback<String> cmCommonCallback) {
        callMethod(mPropertiesHelper.transform(key), params, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (cmCommonCallback != null) {
                    cmCommonCallback.onSuccess(s);
                }
            }

            @Override
            public void onFailed(ILException e) {
                if (cmCommonCallback != null) {
                    cmCommonCallback.onFailed(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * 获取本地存储以boolean格式存储的属性
     *
     * @param property     property
     * @param defaultValue defaultValue
     * @return property
     */
    @Override
    public boolean getBooleanProperty(T property, boolean defaultValue) {
        // The lookup uses the transformed key, the same form storeProperty and updatePropertyLocal
        // write under.
        Object object = mProperties.get(mPropertiesHelper.transform(property));
        if (object == null) {
            return defaultValue;
        }
        if (object instanceof Boolean) {
            return (boolean) object;
        } else {
            // Text values are matched against the subclass's on and off strings. With on "1" and
            // off "0", the stored "1" gives true, "0" gives false, and "2" gives defaultValue.
            if (onValue().equals(object)) {
                return true;
            } else if (offValue().equals(object)) {
                return false;
            }
            return defaultValue;
        }
    }

    /**
     * 默认为true
     *
     * @param property property
     * @return boolean
     */
    public boolean getBooleanPropertyTrue(T property) {
        return getBooleanProperty(property, true);
    }

    @Override
    public String getGetMethod(T property) {
        // Same joining as getSetMethod but with the get prefix: transformGet "get_" with transform
        // "power" gives "get_power".
        return mPropertiesHelper.transformGet(property) + mPropertiesHelper.transform(property);
    }

    /**
     * 获取本地存储以int格式存储的属性
     *
     * @param property     property
     * @param defaultValue defaultValue
     * @return property
     */
    @Override
    public int getIntProperty(T property, int defaultValue) {//int 类型存取
        Object object = mProperties.get(mPropertiesHelper.transform(property));
        Log.d("", "getIntProperty: object " + object);
        // Only String and Integer values are converted. Any other type, a missing value, or an
        // exception from ILStringUtils.toInt leaves defaultValue as the result.
        try {
            if (object instanceof String) {
                defaultValue = ILStringUtils.toInt((String) object);
            } else if (object instanceof Integer) {
                defaultValue = (int) object;
            }
        } catch (Exception e) {
            //ignore
        }
        return defaultValue;
    }

    /**
     * 取缓存中的属性
     *
     * @param key key
     * @return property
     */
    @Override
    public Object getProperty(T key) {
        return mProperties.get(mPropertiesHelper.transform(key));
    }

    @Override
    public String getSetMethod(T property) {
        return mPropertiesHelper.transformSet(property) + mPropertiesHelper.transform(property);
    }

    /**
     * string format get property
     *
     * @param property     property
     * @param defaultValue defaultValue
     * @return property
     */
    @Override
    public String getStringProperty(T property, String defaultValue) {
        Object object = mProperties.get(mPropertiesHelper.transform(property));
        if (object == null) {
            return defaultValue;
        }
        try {
            // Integer values are turned into text. Any other non-String type makes the cast fail
            // and returns "" rather than defaultValue; for example, a stored Boolean true yields
            // "".
            if (object instanceof Integer) {
                return String.valueOf(object);
            }
            return (String) object;
        } catch (Exception e) {
            //ignore
            return "";
        }
    }

    /**
     * get string property default for return ""
     *
     * @param property property
     * @return property
     */
    public String getStringProperty(T property) {
        return getStringProperty(property, "");
    }

    /**
     * get boolean property default for return false
     *
     * @param property property
     * @return property
     */
    public boolean getBooleanProperty(T property) {
        return getBooleanProperty(property, false);
    }

    /**
     * get int property default for return 0
     *
     * @param property property
     * @return property
     */
    public int getIntProperty(T property) {
        return getIntProperty(property, 0);
    }

    @Override
    public boolean isSupport(T property) {
        // The check uses the untransformed key of type T, unlike the value cache, which is keyed
        // by transformed strings.
        return !mNoSupportMap.containsKey(property);
    }

    @Override
    public Map<T, Boolean> notSupportMap() {
        return mNoSupportMap;
    }

    public void notifyOnUIFailed(final IPropertiesCallback<String> cmCommonCallback, int errorCode,
                                 String msg) {
        // Posting defers the callback to BaseApp's global handler, so it runs after this method
        // returns and on that handler's thread.
        BaseApp.getGlobalHandler().post(() -> notifyFailed(cmCommonCallback, errorCode, msg));
    }

    public void notifyOnUISuccess(final IPropertiesCallback<String> cmCommonCallback, String msg) {
        BaseApp.getGlobalHandler().post(() -> notifySuccess(cmCommonCallback, msg));
    }

    public void notifyStateChanged(final String msg) {
        // Listeners are told asynchronously; by the time they run, mProperties already holds the
        // new value.
        BaseApp.getGlobalHandler().post(() -> dispatchStateChanged(msg));
    }

    /**
     * remove PropertiesChangedListener
     *
     * @param listener
     */
    public void removeStateChangedListener(PropertiesChangedListener listener) {
        if (listener != null) {
            // Removes only the first entry whose referent is this listener; adding never puts in a
            // duplicate, so one removal is enough.
            for (int i = 0; i < mStateChangedListeners.size(); i++) {
                WeakReference<PropertiesChangedListener<String>> weakReference = mStateChangedListeners.get(i);
                PropertiesChangedListener<String> listenerWeak = weakReference.get();
                if (listenerWeak == listener) {
                    mStateChangedListeners.remove(i);
                    return;
                }
            }
        }
    }

    public abstract BasePropertiesHelper<T> getPropertiesHelper();

    public abstract String offValue();

    public abstract String onValue();

    /**
     * 更新方本地
     *
     * @param property -
     * @param value    value
     */
    @Override
    public void updatePropertyLocal(T property, Object value) {
        // Goes through storeProperty, so a local update notifies listeners exactly as a value
        // pushed by the device does.
        storeProperty(mPropertiesHelper.transform(property), value);
    }

    /**
     * 获取属性，通过rpc请求
     *
     * @param property property
     * @param params   params
     * @param callback callback
     */
    protected void callGetMethod(T property, JSONArray params, ILCallback<String> callback) {
        String method = mPropertiesHelper.transformGet(property) + mPropertiesHelper.transform(property);
        callMethod(method, params, callback);
    }

    /**
     * A null value is dropped, so a key can never be cleared through this path and no notice is
     * sent.
     */
    protected void storeProperty(String property, Object object) {
        if (object == null) {
            return;
        }
        // A copy of the whole cache is taken before writing, so the old value for this key can
        // still be read afterwards.
        mPropertiesMapTemp.clear();
        mPropertiesMapTemp.putAll(mProperties);

        mProperties.put(property, object);
        // The comparison is by reference. The first value for a key always notifies, and a new
        // String with the same text as the old one counts as a change and notifies again.
        if (mPropertiesMapTemp.get(property) != object) {
            notifyStateChanged(property);
        }
    }

    /**
     * call method  (cloud)
     *
     * @param key      method key
     * @param params   JSONArray
     * @param callback callback
     */
    @Override
    public void callMethod(T key, JSONArray params, IPropertiesCallback<String> callback) {
        callMethod(mPropertiesHelper.transform(key), params, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onFailed(ILException e) {
                if (callback != null) {
                    callback.onFailed(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * The index loop reads the live list, and cleared references are skipped without being
     * removed.
     */
    private void dispatchStateChanged(String key) {
        for (int i = 0; i < mStateChangedListeners.size(); i++) {
            WeakReference<PropertiesChangedListener<String>> weakReference = mStateChangedListeners.get(i);
            PropertiesChangedListener<String> event = weakReference.get();
            if (event != null) {
                event.onStateChanged(key);
            }
        }
    }

    /**
     * 设置属性或获取属性，通过rpc请求,json array形式
     *
     * @param method   method
     * @param params   params
     * @param callback callback
     */
    public void callMethod(String method, JSONArray params, ILCallback<String> callback) {
        System.out.println("callMethod:method:" + method + ",params:" + params.toString());

        // Packs the method name and parameters into the shape baseRequest expects, with keys
        // "method" and "params".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            jsonObject.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSONObject overload below follows the same path; only the type of params differs.
        baseRequest(jsonObject, callback);
    }

    /**
     * 设置属性或获取属性，通过rpc请求
     *
     * @param method   method
     * @param params   params
     * @param callback callback
     */
    public void callMethod(String method, JSONObject params, ILCallback<String> callback) {
        System.out.println("callMethod:method:" + method + ",params:" + params.toString());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            jsonObject.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        baseRequest(jsonObject, callback);
    }

    private static void notifyFailed(IPropertiesCallback<String> callback, int code, String msg) {
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }

    private static void notifySuccess(IPropertiesCallback<String> callback, String msg) {
        if (callback != null) {
            callback.onSuccess(msg);
        }
    }

}
