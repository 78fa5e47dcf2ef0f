/*
 * Static variants of the property and service calls that take an explicit connect mode instead of
 * reading the device's local flag. Local requests are JSON strings from ILLocalAVAPIs, sent
 * through ILJniLocalCamera.sendMsg, and their reply bytes are decoded as UTF-8. Cloud requests are
 * delegated to the ThingManager from ILIotKit, so they follow that manager's own local-or-cloud
 * choice. Local property writes go out one at a time, each waiting for the previous reply.
 */
package com.veldevan.iot.manager;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ILThingManagerHelper {


    private static final String TAG = ILThingManagerHelper.class.getSimpleName();

    /**
     * Values for the int connect mode. getProperty and sendDeviceServerRequest go local only for
     * CONNECT_MODE_LOCAL, while updateProperty goes to the cloud only for CONNECT_MODE_CLOUD, so
     * any other number takes opposite paths in the two.
     */
    public static final int CONNECT_MODE_CLOUD = 1;
    public static final int CONNECT_MODE_LOCAL = 2;

    /**
     * How a device is reached: CONNECT_MODE_CLOUD or CONNECT_MODE_LOCAL.
     */
    @IntDef({CONNECT_MODE_CLOUD, CONNECT_MODE_LOCAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceConnectWay {
    }

    /**
     * 获取某一个属性，属性不存在时回调失败。
     *
     * @param connectMode 连接模式
     * @param iotId       设备 ID
     * @param propKey     属性名称
     * @param callback    回调
     */
    public static void getProperty(int connectMode, String iotId, String propKey, ILCallback<String> callback) {
        if (CONNECT_MODE_LOCAL == connectMode) {

            // The reply is parsed here and propKey's "value" field is extracted, by the same rule
            // as getPropertyCloud: a missing key or an empty value fails with -1, and unparsable
            // JSON fails with the exception text.
            String mSendMsg = ILLocalAVAPIs.createGetTranslator("", "").toString();
            ILJniLocalCamera.getInstance().sendMsg(mSendMsg, new ILResponse() {
                @Override
                public void onResponse(int actionID, byte[] data) {
                    if (data == null) {
                        callback.onFailed(new ILException(-1, "data is null."));
                        return;
                    }
                    String result = new String(data, StandardCharsets.UTF_8);

                    try {
                        JSONObject jsonObject = new JSONObject(result).optJSONObject(propKey);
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
                public void onResult(int resultCode) {
                    callback.onFailed(new ILException(resultCode, ""));
                }
            });
        }else {
            // The cloud branch passes through ILThingManager.getProperty, which still picks local
            // or cloud from the device's own flag.
            ILIotKit.getThingManager().getProperty(propKey, iotId, callback);
        }
    }

    /**
     * 发送请求，用于执行服务请求
     *
     * @param connectMode 连接模式
     * @param iotId       设备 ID
     * @param identifier  服务标识符
     * @param paramsMap   服务参数（JSON 字符串）
     * @param callback    callback
     */
    public static void sendDeviceServerRequest(int connectMode, String iotId,
                                               String identifier, String paramsMap,
                                               ILCallback<Object> callback) {

        // paramsMap is parsed once, and the resulting fastjson object, which is a Map, feeds both
        // branches. The local reply comes back as a raw string, while the cloud result goes
        // through handleServiceResult on the main thread.
        com.alibaba.fastjson.JSONObject paramsJson = JSON.parseObject(paramsMap);
        if (CONNECT_MODE_LOCAL == connectMode) {

            Log.i("sendDeviceServerRequest", "identifier: " + identifier
                    +" paramsMap  " + paramsMap);
            String         mSendMsg  = ILLocalAVAPIs.createServiceTranslator(paramsJson, identifier).toString();
            ILJniLocalCamera.getInstance().sendMsg(mSendMsg, new ILResponse() {
                @Override
                public void onResponse(int actionID, byte[] data) {
                    if (data == null) {
                        callback.onFailed(new ILException(-1, "data is null."));
                        return;
                    }
                    String result = new String(data, StandardCharsets.UTF_8);
                    Log.d(TAG, "sendDeviceServerRequest result: " + result);
                    callback.onSuccess(result);
                }

                @Override
                public void onResult(int resultCode) {
                    Log.i("sendDeviceServerRequest", "onResult: " + resultCode);
                    callback.onFailed(new ILException(resultCode, ""));
                }
            });
        }else {
            ILIotKit
                    .getThingManager()
                    .invokeService(iotId, identifier, paramsJson, callback);
        }
    }

    public static void updateProperty(int connectMode, String iotId,
                                       String propsJson,
                                       ILCallback<String> callback) {
        // The same parsed map feeds both branches; in the local branch its entry iterator is
        // handed to sendSetProperties and consumed across reply callbacks.
        Map<String, Object> properties = JSON.parseObject(propsJson);
        Iterator<String> keyIterator = properties.keySet().iterator();
        //获取key
        String key = "";
        Object value = "";
        // Each key is logged here; the local send sets each key and value in turn, and the cloud
        // branch receives the full map.
        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            value = properties.get(key);
            Log.i("getName", "updateProperty: key  " + key);
        }

        if (CONNECT_MODE_CLOUD != connectMode) {
            Iterator<Map.Entry<String, Object>> entries = properties.entrySet().iterator();
            // The first entry is taken off the iterator here and sent directly, leaving the rest
            // for the chain: with entries A, B and C, A is sent now, and B and C follow reply by
            // reply.
            if (entries.hasNext()) {
                Map.Entry<String, Object> first = entries.next();
                key = first.getKey();
                value = first.getValue();
            }
            sendSetProperties(entries, value, key, callback);
        } else {
            ILIotKit.getThingManager().updateProperty(iotId, properties, callback);
        }
    }

    /**
     * Sends one set command and, on a reply with data, recurses with the next entry from the
     * shared iterator, so the sets go out strictly in order. The first null reply or onResult
     * failure stops the chain and fails the callback. Replies before the last are discarded, and
     * only the final reply reaches onSuccess.
     */
    private static void sendSetProperties(Iterator<Map.Entry<String, Object>> entries, Object value,
                                          String key, ILCallback<String> callback) {
        String mSendMsg = ILLocalAVAPIs.createSetTranslator(value, key).toString();
        ILJniLocalCamera.getInstance().sendMsg(mSendMsg, new ILResponse() {
            @Override
            public void onResponse(int actionID, byte[] data) {
                if (data == null) {
                    callback.onFailed(new ILException(-1, "data is null."));
                    return;
                }
                if (entries.hasNext()) {
                    Map.Entry<String, Object> next = entries.next();
                    sendSetProperties(entries, next.getValue(), next.getKey(), callback);
                    return;
                }
                String result = new String(data, StandardCharsets.UTF_8);
                callback.onSuccess(result);
            }

            @Override
            public void onResult(int resultCode) {
                callback.onFailed(new ILException(resultCode, ""));
            }
        });
    }

}
