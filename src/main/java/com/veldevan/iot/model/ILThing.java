/*
 * Wraps a PanelDeviceApi bound to one device iotId and turns its (success, response) callbacks
 * into ILCallback<String> results. Each public call forwards to the panel API with a lambda that
 * passes through a private on* method into one of two handlers. handleGetPropertyResult unwraps
 * the data field of a code-200 reply, while handlePanelCallback hands back the whole reply as JSON
 * text. Failures become an ILException built from the response's code and msg, and exceptions
 * during handling also go to onFailed. openUrlRequest passes its IPanelCallback straight through,
 * and destroy releases the wrapped panel API.
 */
package com.veldevan.iot.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.iot.panel.PanelDeviceApi;
import com.fentaria.loglib.Ilog;

import java.util.Map;

/**
 * Things model data api implement
 *
 */
public class ILThing {
    private static final String TAG = "ILThing";

    /**
     * Created once in the constructor and used by every call; it is the only state this class
     * keeps.
     */
    private final PanelDeviceApi thingImpl; //物模型

    public ILThing(Context context, String iotId) {
        thingImpl = new PanelDeviceApi(context, iotId);
    }

    public void destroy() {
        thingImpl.release();
    }

    public String getIotId() {
        return thingImpl.getIotId();
    }

    /**
     * 获取物属性
     */
    public void getProperties(ILCallback<String> callback) {
        // Unlike the other calls, this reply goes through handleGetPropertyResult, so the caller
        // receives only the data field rather than the full JSON.
        thingImpl.stopPanel((success, response) -> onGetPropertiesResult(callback, success, response));
    }

    /**
     * 获取状态
     */
    public void getStatus(ILCallback<String> callback) {
        thingImpl.startPanel((success, response) -> onStatusResult(callback, success, response));
    }

    /**
     * 调用服务（方法）
     */
    public void invokeService(String resourceId, ILCallback<String> callback){
        thingImpl.getPanelProperty(resourceId, (success, response) -> onServiceResult(callback, success, response));
    }

    /**
     * 发起URL请求
     */
    public void openUrlRequest(String productKey,String deviceName, Map<String,Object> data, IPanelCallback iPanelCallback) {
        // No result conversion happens here: the caller's IPanelCallback receives the panel API's
        // own success flag and response.
        thingImpl.invokeServiceByIdentifier(productKey, deviceName,data,iPanelCallback);
    }

    /**
     * 设置属性
     */
    public void setProperties(Map<String, Object> items, ILCallback<String> callback) {
        thingImpl.setPanelProperties(items, (success, response) -> onSetPropertiesResult(callback, success, response));
    }

    /**
     * 订阅全部事件
     * @param iPanelEventCallback 设备事件监听
     */
    public void subAllEvent(IPanelEventCallback iPanelEventCallback,ILCallback<String> callback) {
        // The event listener receives device events. The ILCallback only reports whether the
        // subscription itself succeeded.
        thingImpl.getDevice().subAllEvents(iPanelEventCallback, (success, response) -> onEventResult(callback, success, response));
    }

    /**
     * The raw ILCallback is passed to handlers that take ILCallback<String>. This unchecked
     * conversion matches because every public caller supplies an ILCallback<String>.
     */
    private void onGetPropertiesResult(ILCallback callback, boolean success, Object response) {
        handleGetPropertyResult(success, response, callback);
    }

    private void onStatusResult(ILCallback callback, boolean success, Object response) {
        handlePanelCallback(success, response, callback);
    }


    private void onServiceResult(ILCallback callback, boolean success, Object response) {
        handlePanelCallback(success, response, callback);
    }

    private void onSetPropertiesResult(ILCallback callback, boolean success, Object response) {
        handlePanelCallback(success, response, callback);
    }
    private void onEventResult(ILCallback callback, boolean success, Object response) {
        handlePanelCallback(success, response, callback);
    }

    private void handleGetPropertyResult(boolean isSuccess, @Nullable Object response, final ILCallback<String> callback) {
        // With no callback, the reply is logged and dropped; no one else is notified.
        if (null == callback) {
            Ilog.e(TAG, "IMICallback is null.");
            return;
        }
        try {
            if (isSuccess) {
                // The response is turned into text with String.valueOf and parsed as a JSON
                // object, so a non-JSON reply throws and ends in the catch block.
                JSONObject jsonObject = JSON.parseObject(String.valueOf(response));
                int code = jsonObject.getIntValue("code");
                Object data;
                if (code == 200) {
                    // A missing data key gives null, which String.valueOf turns into the text
                    // "null". Example: {"code":200} yields onSuccess("null"), while
                    // {"code":200,"data":{"a":1}} yields the JSON text {"a":1}.
                    data = jsonObject.getString("data");
                    callback.onSuccess(String.valueOf(data));
                } else {
                    // Any code other than 200 fails with the fixed code -10000. This includes a
                    // missing code, which getIntValue reads as 0.
                    callback.onFailed(new ILException(-10000, "获取物模型参数解析异常！"));
                }
            } else {
                // On failure, the response is first serialized with ILJsonUtils.toJson, so that
                // error objects that are not strings can still be read for their code and msg
                // fields.
                JSONObject jsonObject = JSON.parseObject(ILJsonUtils.toJson(response));
                int errorCode = ILStringUtils.toInt(ILJsonUtils.parseJsonValue(jsonObject, "code"));
                String errorMsg = ILJsonUtils.parseJsonValue(jsonObject, "msg");
                callback.onFailed(new ILException(errorCode, errorMsg));
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onFailed(new ILException(e));
        }

    }

    private void handlePanelCallback(boolean isSuccess, @Nullable Object response, final ILCallback<String> callback) {
        // With no callback, the reply is logged and dropped; no one else is notified.
        if (null == callback) {
            Ilog.e(TAG, "IMICallback is null.");
            return;
        }
        try {
            if (isSuccess) {
                JSONObject jsonObject = JSON.parseObject(String.valueOf(response));
                // The parsed object is written back to text. A reply that is valid JSON reaches
                // the caller as JSON text, and one that is not ends in the catch block.
                callback.onSuccess(String.valueOf(jsonObject));
            } else {
                JSONObject jsonObject = JSON.parseObject(ILJsonUtils.toJson(response));
                int errorCode = ILStringUtils.toInt(ILJsonUtils.parseJsonValue(jsonObject, "code"));
                String errorMsg = ILJsonUtils.parseJsonValue(jsonObject, "msg");
                callback.onFailed(new ILException(errorCode, errorMsg));
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onFailed(new ILException(e));
        }

    }




}
