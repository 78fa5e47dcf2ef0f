/*
 * Routes device property reads, property writes and service calls for an iotId either over the
 * local connection or through the cloud, choosing by the DeviceInfo flag that isLocalConnect reads
 * from ILDeviceManager. Local requests are JSON built by ILLocalAVAPIs, sent as UTF-8 bytes on the
 * IOCtrl channel of the shared ILLocalASyncCameraClient, and their raw reply text is handed to the
 * callback. Cloud requests go through a cached ILThing per iotId from buildThing. Service-call
 * results are posted to the main thread and mapped by handleServiceResult to success or an
 * ILException. The class is a process-wide singleton that also keeps one properties and one events
 * channel manager per iotId.
 */
package com.veldevan.iot.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.api2.ThingManager;
import com.veldevan.iot.manager.event.ILEventsChannelManager;
import com.veldevan.iot.manager.properties.ALPropertiesChannelManager;
import com.veldevan.iot.model.ILThing;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.camea.ILLocalASyncCameraClient;
import com.fentaria.loglib.Ilog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 设备管理.
 */
public class ILThingManager implements ThingManager {
    private static final String TAG = ILThingManager.class.getSimpleName();
    /**
     * One properties channel manager per iotId, created on first request by
     * getPropertiesChannelManager and not removed anywhere in this class.
     */
    private final Map<String, PropertiesChannelManager> propertiesChannelManagerMap = new HashMap<>();
    private final Map<String, ILEventsChannelManager> mALEventsChannelManagerMap = new HashMap<>();

    /**
     * Cache of ILThing objects keyed by iotId; it is null until the first buildThing call creates
     * it as an ArrayMap, and destroyThing removes entries from it.
     */
    private Map<String, ILThing> deviceMap;

    /**
     * Logs the raw cloud result, then hands it to handleServiceResult through the main thread
     * handler, so the callback of a cloud service call runs there rather than on the thread that
     * delivered the response.
     */
    private static void postCompletion(final ILCallback callback, final boolean result, final Object info) {

        Ilog.d("invokeService onComplete success ", "" + result + " data " + (info == null ? "" : info.toString()));

        ILThreadPool.MainThreadHandler.getInstance()
                .post(() -> {
                    handleServiceResult(result, info, callback);
                });

    }

    /**
     * Holder idiom: the JVM loads this nested class, and so builds the single instance, only on
     * the first getInstance call.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ILThingManager instance = new ILThingManager();
    }

    private ILThingManager() {
    }

    public static ILThingManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 创建device
     *
     * @param iotId device iotId
     * @return ILThing
     */
    @Override
    public ILThing buildThing(String iotId) {
        ILThing iLThing;
        // The first call ever also creates the cache map. Later calls reuse the cached ILThing for
        // the same iotId or add a new one, so repeated calls share one object until destroyThing
        // removes it.
        if (deviceMap == null) {
            deviceMap = new ArrayMap<>();
            iLThing = new ILThing(BaseApp.getContext(), iotId);
            deviceMap.put(iotId, iLThing);
        } else {
            if (deviceMap.containsKey(iotId)) {
                iLThing = deviceMap.get(iotId);
            } else {
                iLThing = new ILThing(BaseApp.getContext(), iotId);
                deviceMap.put(iotId, iLThing);
            }
        }
        return iLThing;
    }

    /**
     * 清除本地缓存
     */
    @Override
    public void clearLocalCache() {
        DeviceManager.getInstance().clearAccessTokenCache();
    }

    /**
     * 移除并销毁设备对象。
     *
     * @param thingModel 设备对象
     */
    @Override
    public void destroyThing(ILThing thingModel) {
        // Only a Thing still cached under its iotId is removed and destroyed, and an uncached
        // object passed in is left untouched; after removal, a later buildThing for that iotId
        // creates a new ILThing.
        if (deviceMap != null && deviceMap.containsKey(thingModel.getIotId())) {
            deviceMap.remove(thingModel.getIotId());
            thingModel.destroy();
        }
    }

    /**
     * Same lazy per-iotId caching as getPropertiesChannelManager: the first request creates an
     * ILEventsChannelManager, and later requests return that same object.
     */
    @Override
    public EventChannelManager getEventsChannelManager(String iotId) {
        ILEventsChannelManager manager = mALEventsChannelManagerMap.get(iotId);
        if (manager == null) {
            manager = new ILEventsChannelManager(iotId);
            mALEventsChannelManagerMap.put(iotId, manager);
        }
        return manager;
    }

    /**
     * 获取properties
     *
     * @param iotId    设备 ID
     * @param callback 回调函数
     */
    @Override
    public void getProperties(String iotId, ILCallback<String> callback) {
        // The local path asks with an empty property key and returns the device's raw reply text,
        // while the cloud path returns whatever ILThing.getProperties reports.
        if (isLocalConnect(iotId)) {
            getPropertyLocal("", iotId, callback);
        } else {
            buildThing(iotId).getProperties(callback);
        }
    }

    @Override
    public PropertiesChannelManager getPropertiesChannelManager(String iotId) {
        PropertiesChannelManager manager = propertiesChannelManagerMap.get(iotId);
        if (manager == null) {
            manager = new ALPropertiesChannelManager(iotId);
            propertiesChannelManagerMap.put(iotId, manager);
        }
        return manager;
    }

    /**
     * 获取某一个属性。
     *
     * @param propKey  属性名称
     * @param iotId    设备 ID
     * @param callback 回调
     */
    @Override
    public void getProperty(String propKey, String iotId, ILCallback<String> callback) {
        Ilog.d(TAG, "getProperty propKey:" + propKey + " iotId: " + iotId);
        if (isLocalConnect(iotId)) {
            getPropertyLocal(propKey, iotId, callback);
        } else {
            getPropertyCloud(propKey, iotId, callback);
        }
    }

    /**
     * 通过云端获取某一个属性，属性不存在时回调失败。
     *
     * @param propKey  属性名称
     * @param iotId    设备 ID
     * @param callback 回调
     */
    public void getPropertyCloud(String propKey, String iotId, ILCallback<String> callback) {
        Ilog.d(TAG, "getProperty propKey:" + propKey + " iotId: " + iotId);
        // Fetches the whole property set and picks one entry: for a reply {"Power":{"value":"1"}}
        // and propKey Power, the callback gets "1".
        buildThing(iotId).getProperties(new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s).optJSONObject(propKey);
                    // A missing key, a non-object entry or an empty value string all fail with
                    // code -1; unparsable JSON fails with the exception text.
                    if (jsonObject == null || TextUtils.isEmpty(jsonObject.optString("value"))) {
                        callback.onFailed(new ILException(-1, " can not found propKey: " + propKey));
                    } else {
                        String value = jsonObject.optString("value");
                        callback.onSuccess(value);
                    }
                } catch (Exception e) {
                    callback.onFailed(new ILException(-1, e.toString()));
                }
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * 通过局域网获取某一个属性。
     *
     * @param propKey  属性名称
     * @param iotId    设备 ID
     * @param callback 回调
     */
    public void getPropertyLocal(String propKey, String iotId, ILCallback<String> callback) {
        // Sends a get request for propKey and passes the reply text through unparsed, so unlike
        // getPropertyCloud the caller gets the full response rather than one value.
        ILClientMessage message = ILClientMessage.create(0, ILLocalAVAPIs.createGetTranslator("", propKey).toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
            @Override
            public void onResponse(int actionID, byte[] data) {
                // A reply with no data is reported as a failure with code -1, and the code given
                // to onResult becomes the ILException code.
                if (data == null) {
                    callback.onFailed(new ILException(-1, "data is null."));
                } else {
                    String result = new String(data);
                    Log.i(TAG, "onResponse: " + result);
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onResult(int resultCode) {
                callback.onFailed(new ILException(resultCode, " getProperty fail (LOCAL_TCP) "));
            }
        });

        ILLocalASyncCameraClient.getInstance().sendCommandMessage(ILCommClient.Channel.IOCtrl, message);
    }


    @Override
    public void invokeService(String iotId, String identifier, Map<String, Object> params, ILCallback<Object> callback) {
        // Both paths get the same arguments, but only the cloud path goes through
        // handleServiceResult and the main thread; the local path returns the raw reply as a
        // String.
        Ilog.d("invokeService start ", " iotId " + iotId + " params " + JSON.toJSON(params));
        if (isLocalConnect(iotId)) {
            invokeServiceLocal(iotId, identifier, params, callback);
        } else {
            invokeServiceCloud(iotId, identifier, params, callback);
        }
    }

    public void invokeServiceCloud(String iotId, String identifier, Map<String, Object> params, ILCallback<Object> callback) {
        Ilog.d("invokeService start ", " iotId " + iotId + " params " + JSON.toJSON(params));
        // The lambda is the completion of ILThing.openUrlRequest; its boolean and payload are
        // forwarded unchanged to postCompletion.
        buildThing(iotId).openUrlRequest(iotId, identifier, params, (boolean result, Object st) -> {
            postCompletion(callback, result, st);
        });
    }

    public void invokeServiceLocal(String iotId, String identifier, Map<String, Object> params, ILCallback<Object> callback) {
        // Same send-and-reply shape as getPropertyLocal, but the payload is a service call built
        // from identifier and params.
        ILClientMessage message = ILClientMessage.create(0, ILLocalAVAPIs.createServiceTranslator(params, identifier).toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
            @Override
            public void onResponse(int actionID, byte[] data) {
                if (data == null) {
                    callback.onFailed(new ILException(-1, "data is null."));
                } else {
                    String result = new String(data);
                    Log.i(TAG, "onResponse: " + result);
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onResult(int resultCode) {
                callback.onFailed(new ILException(resultCode, ""));
            }
        });

        ILLocalASyncCameraClient.getInstance().sendCommandMessage(ILCommClient.Channel.IOCtrl, message);
    }

    /**
     * Maps a cloud completion to the callback. With result true, the payload is parsed as JSON and
     * must carry code 200; the data field is then returned unless it is an object whose own code
     * is negative. For example, {"code":200,"data":{"code":-3}} fails with -3,
     * {"code":200,"data":{"code":0}} succeeds with that data object, and {"code":404} fails with
     * 404 and the whole payload as its message.
     */
    private static void handleServiceResult(final boolean result, final Object info, ILCallback callback) {
        if (result) {
            // With result true but info null, the call is reported as failure with code 20056.
            if (info != null) {
                com.alibaba.fastjson.JSONObject paramsJson = JSON.parseObject(info.toString());
                int code = paramsJson.getIntValue("code");
                Ilog.d("invokeService onComplete success ", paramsJson.toString() + " code " + code + " data  " + (info instanceof JSONObject));
                if (code == 200) {
                    Object o = paramsJson.get("data");
                    // A data object with no code reads as 0 here and so succeeds; data that is not
                    // an object, including a missing data field, is passed to onSuccess unchecked.
                    if (o instanceof com.alibaba.fastjson.JSONObject) {
                        int codeR = ((com.alibaba.fastjson.JSONObject) o).getIntValue("code");
                        Ilog.d("invokeService onComplete ", "codeR" + codeR);
                        if (codeR < 0) {
                            callback.onFailed(new ILException(codeR, String.valueOf(o)));
                            return;
                        }
                    }

                    callback.onSuccess(o);
                } else {
                    callback.onFailed(new ILException(code, String.valueOf(info)));
                }
            } else {
                callback.onFailed(new ILException(20056, ""));
            }
        } else {
            // 返回消息为空或其中没有有效的 code 时，使用自定义错误码 20056
            if (info == null) {
                callback.onFailed(new ILException(20056, ""));
                return;
            }
            // errCode stays 0 when the payload is not JSON, and any code that is not positive ends
            // at the fallback: a payload "timeout" fails with 20056, {"code":500} fails with 500,
            // and {"code":-1} fails with 20056.
            int errCode = 0;
            try {
                errCode = JSON.parseObject(info.toString()).getIntValue("code");
            } catch (Exception e) {
            }
            if (errCode <= 0) {
                errCode = 20056;
            }
            callback.onFailed(new ILException(errCode, String.valueOf(info)));
        }


    }

    /**
     * 判断是否局域网模式
     */
    public boolean isLocalConnect(String iotId) {
        // A device unknown to ILDeviceManager counts as not local, so every routed call for it
        // goes to the cloud.
        DeviceInfo deviceInfo = ILDeviceManager.getInstance().getDev(iotId);
        if (deviceInfo == null) {
            Ilog.e(TAG, "isLocalConnect: device is null ");
            return false;
        }
        return deviceInfo.getIsLocalConnect();
    }

    //-------------------------------- 属性 ------------------------------------

    /**   更新/修改属性
     * @param iotId   设备 ID
     * @param properties  需要修改的属性信息
     * @param callback  回调函数
     */
    @Override
    public void updateProperty(String iotId, Map<String, Object> properties, ILCallback<String> callback) {
        // Routing mirrors getProperty: the local path sends one command per entry, while the cloud
        // path hands the whole map to ILThing.setProperties.
        if (isLocalConnect(iotId)){
            updatePropertyLocal(iotId, properties, callback);
        } else {
            updatePropertyCloud(iotId, properties, callback);
        }
    }
    /**   更新/修改属性
     * @param iotId   设备 ID
     * @param properties  需要修改的属性信息
     * @param callback  回调函数
     */
    public void updatePropertyCloud(String iotId, Map<String, Object> properties, ILCallback<String> callback) {
        buildThing(iotId).setProperties(properties, callback);
    }
    /**   更新/修改属性
     * @param iotId   设备 ID
     * @param properties  需要修改的属性信息
     * @param callback  回调函数
     */
    public void updatePropertyLocal(String iotId, Map<String, Object> properties, ILCallback<String> callback) {
        // Each entry is sent as its own set command. The callback answers once: with the last
        // reply when every set has succeeded, or with the first failure; an empty map sends nothing.
        Iterator<String> keyIterator = properties.keySet().iterator();
        // Counts the replies still awaited. Only successful replies decrement it, so once any set
        // fails it stays above 0 and onSuccess is not called. With two entries, the first good
        // reply leaves 1, and the second leaves 0 and is the reply reported.
        AtomicInteger pending = new AtomicInteger(properties.size());
        // Set by the first failure, from either a null reply or onResult, so later failures are
        // not reported again.
        AtomicBoolean failed = new AtomicBoolean();
        while (keyIterator.hasNext()) {
            //获取key
            String key = keyIterator.next();
            Object value = properties.get(key);
            Log.i("getName", "updateProperty: key  " + key);
            // All commands are queued at once without waiting for replies, so the reply reported
            // on success is whichever arrives last, not necessarily the one for the last key.
            ILClientMessage message = ILClientMessage.create(0, ILLocalAVAPIs.createSetTranslator(value, key).toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
                @Override
                public void onResponse(int actionID, byte[] data) {
                    if (data == null) {
                        if (!failed.getAndSet(true)) {
                            callback.onFailed(new ILException(-1, "data is null."));
                        }
                    } else {
                        String result = new String(data);
                        Log.i(TAG, "onResponse: " + result);
                        if (pending.decrementAndGet() == 0) {
                            callback.onSuccess(result);
                        }
                    }
                }

                @Override
                public void onResult(int resultCode) {
                    if (!failed.getAndSet(true)) {
                        callback.onFailed(new ILException(resultCode, "local device updateProperty failed"));
                    }
                }
            });

            ILLocalASyncCameraClient.getInstance().sendCommandMessage(ILCommClient.Channel.IOCtrl, message);
        }
    }

}
