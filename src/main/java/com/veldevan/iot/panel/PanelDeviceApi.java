/*
 * Adapts one PanelDevice from the Aliyun link SDK to the PanelManager interface. The constructor
 * creates the device for a product key and starts its init, whose result is only logged. Each
 * later call forwards to the device with the caller's IPanelCallback, so results arrive only
 * through those callbacks. Service calls can be built from an iotId, identifier and argument map,
 * then validated, serialized with fastjson and sent through invokeService.
 */
package com.veldevan.iot.panel;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.veldevan.iot.api2.PanelManager;
import com.veldevan.iot.model.InvokeServiceRequest;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

public class PanelDeviceApi implements PanelManager {

    private static final String TAG = "a";

    /**
     * Created once per instance, for the product key given to the constructor.
     */
    private final PanelDevice device;

    public PanelDeviceApi(Context context, String productKey) {
        device = new PanelDevice(productKey);
        // The init outcome goes only to onDeviceInit, which logs it; nothing here waits for it or
        // keeps the success flag.
        device.init(context, PanelDeviceApi::onDeviceInit);
    }

    private static void onDeviceInit(boolean success, Object info) {
        Log.d(TAG, "device init :" + success + ">>>" + "init info :" + info);
    }


    /**
     * DeviceApi 工作前的校验，防止未初始化调用方法
     */
    private void checkInitialized() {
        if (device == null)
            throw new IllegalArgumentException("IMIThing must be initialized.");
    }

    /**
     * 得到面板设备
     *
     * @return - device
     */
    public PanelDevice getDevice() {
        return device;
    }

    /**
     * 面板设备的iotId
     *
     * @return - iotId
     */
    public String getIotId() {
        return device.getIotId();
    }

    /**
     * 面版控制协议之属性设置
     *
     * @param param    - properties
     * @param callback - callback
     */
    @Override
    public void setPanelProperties(Map<String, Object> param,
                                   IPanelCallback callback) {
        checkInitialized();
        // 请求体：iotId 与 items 节点
        Map<String, Object> body_Map = new HashMap<>();
        // For example, param {"switch":1} becomes {"iotId":"<device id>","items":{"switch":1}}
        // before setProperties.
        body_Map.put("iotId", device.getIotId());
        body_Map.put("items", param);
        String paras = JSON.toJSONString(body_Map);
        device.setProperties(paras, callback);
    }

    /**
     * 获取设备属性
     *
     * @param callback - callback
     */
    @Override
    public void stopPanel(
            IPanelCallback callback) {
        checkInitialized();
        // Requests the device's current properties; the result arrives through callback.
        device.getProperties(callback);

    }

    /**
     * 获取设备状态
     *
     * @param panelCallback - callback
     */
    @Override
    public void startPanel(
            IPanelCallback panelCallback) {
        checkInitialized();
        // Requests the device's status; the result arrives through panelCallback.
        device.getStatus(panelCallback);
    }

    /**
     * 服务调用
     *
     * @param uri          - uri
     * @param panelCallback - callback
     */
    @Override
    public void getPanelProperty(String uri, IPanelCallback panelCallback) {
        checkInitialized();
        // uri is passed straight to invokeService as its parameter string, which is how
        // invokeServiceWithRequest sends its serialized request.
        device.invokeService(uri, panelCallback);
    }

    /**
     * 订阅设备所有事件
     *
     * @param identifierCallback - identifier
     * @param panelCallback      - callback
     */
    @Override
    public void subscribePanelEvents(
            IPanelEventCallback identifierCallback, IPanelCallback panelCallback) {
        checkInitialized();
        device.subAllEvents(identifierCallback, panelCallback);
    }

    /**
     * 服务调用入参
     *
     * @param request - 服务调用请求
     * @param panelCallback - 回调
     */
    public void invokeServiceWithRequest(InvokeServiceRequest request,
                                         IPanelCallback panelCallback) {
        // An invalid request is rejected before the device is used: the callback, if given, gets
        // onComplete(false, "request is invalid"), and with a null callback the rejection is
        // silent.
        if (!isRequestValid(request)) {
            if (panelCallback != null) {
                panelCallback.onComplete(false, "request is invalid");
            }
            return;
        }
        checkInitialized();
        // The whole request, with iotId, identifier and args, is serialized by fastjson and sent
        // through getPanelProperty.
        String paramStr = JSON.toJSONString(request);
        Ilog.i(TAG, " invokeService paramStr - >" + paramStr);
        getPanelProperty(paramStr, panelCallback);
    }

    public void invokeServiceByIdentifier(String iotId, String identifier,
                                          Map<String, Object> param, IPanelCallback panelCallback) {
        // param must be non-null because it is logged with toString before any validation; iotId
        // and identifier are checked later by isRequestValid.
        Log.d(TAG, "openUrlRequest: " + identifier + "  param " + param.toString());
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier(identifier);
        request.setArgs(param);
        invokeServiceWithRequest(request, panelCallback);
    }

    /**
     * 校验请求参数是否合法：iotId 与 identifier 均不为空
     *
     * @param request 服务调用请求
     * @return true 合法，false 不合法
     */
    private boolean isRequestValid(InvokeServiceRequest request) {
        boolean requestIsValid = false;
        if (request != null) {
            Log.d(TAG, "invokeServiceRequestIsValid: " + request.getIotId()
                    + " request.getIotId() "
                    + request.getIotId()
                    + " request.getIdentifier() "
                    + request.getIdentifier());

            // Valid only when both fields are non-null and non-empty: iotId "abc" with identifier
            // "" gives false, and a null request gives false.
            requestIsValid = (request.getIotId() != null && !"".equals(request
                    .getIotId())) && (request.getIdentifier() != null && !""
                    .equals(request.getIdentifier()));
        }
        return requestIsValid;
    }

    /**
     * 销毁之前先反初始化
     */
    public void release() {
        checkInitialized();
        // Uninitializes the PanelDevice created in the constructor; nothing here marks this object
        // as released.
        device.uninit();
    }
}
