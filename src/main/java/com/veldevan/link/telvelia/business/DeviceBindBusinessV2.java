/*
 * Binds a device to the user's account through the IoT API, fetching a local token first when
 * needed and retrying failed bind calls. bindDevice decides whether a token must be fetched;
 * fetchDeviceToken asks LocalDeviceMgr for it and hands a new Device to bindDeviceInternal, which
 * sends the bind request. Transport failures and non-200 or non-JSON responses go to
 * reconnectBind, which reruns bindDevice through retryBind after 2000 ms until retryCount reaches
 * 3, then reports the last error. The listener field is shared by these steps and cleared once a
 * failure has been reported; results reach it through posts to the main-thread handler.
 */
package com.veldevan.link.telvelia.business;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.link.telvelia.callback.OnBindDeviceCompletedListener;
import com.veldevan.link.telvelia.exception.ILBindException;
import com.veldevan.link.telvelia.model.Device;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备绑定业务逻辑类
 */
public class DeviceBindBusinessV2 {

    private static final String TAG = "DeviceBindBusinessV2";
    /**
     * Set on every bindDevice call, retries included; cleared to null after a failure is reported,
     * so later failure reports are dropped.
     */
    private OnBindDeviceCompletedListener listener;
    private String groupId;
    /**
     * Counts retries for the life of this object; it is only ever incremented, so a second bind on
     * the same instance starts from the earlier count.
     */
    private int retryCount = 0;
    /**
     * The no-argument Handler uses the Looper of the thread that constructs this object, so
     * retries run on that thread; it is set to null once retries are exhausted.
     */
    private Handler handler = new Handler();

    /**
     * 通过token绑定设备
     */
    public void bindDevice(Device device, OnBindDeviceCompletedListener listener) {
        this.listener = listener;
        Ilog.i(TAG, "  bindStatus ");
        // WN_QR devices bind through the time-window path without a token, so only other link
        // types with an empty token fetch one first.
        if (TextUtils.isEmpty(device.token) && !isWnQrType(device.linkType)) {
            //获取设备token,绑定设备需要
            fetchDeviceToken(device);
        } else {
            bindDeviceInternal(device, listener);
        }
    }

    /**
     * Looks the token up locally by dn and pk, passing 3000 as the polling interval and 60000 as
     * the timeout.
     */
    private void fetchDeviceToken(Device device) {
        GetTokenParams getTokenParams = new GetTokenParams();
        getTokenParams.deviceName = device.dn;
        getTokenParams.productKey = device.pk;
        getTokenParams.interval = 3000;
        getTokenParams.timeout = 60000;
        LocalDeviceMgr.getInstance().getDeviceToken(AApplication.getInstance().getApplicationContext(), getTokenParams, new IOnTokenGetListerner() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                Ilog.i(TAG, "getDeviceToken onSuccess: getTokenResult" + getTokenResult.toString());
                // Builds a fresh Device: pk, dn and token come from the lookup result, while
                // netType, linkType and homeId are copied from the caller's device; no other
                // fields carry over.
                Device tokenDevice = new Device();
                tokenDevice.pk = getTokenResult.productKey;
                tokenDevice.dn = getTokenResult.deviceName;
                tokenDevice.netType = device.netType;
                tokenDevice.token = getTokenResult.token;
                tokenDevice.linkType = device.linkType;
                tokenDevice.homeId = device.homeId;
                bindDeviceInternal(tokenDevice, listener);
            }

            @Override
            public void onFail(DCErrorCode errorCode) {
                Ilog.e(TAG, "getDeviceToken onFail: s" + errorCode.toString());
                // local token获取失败
                ThreadPool.MainThreadHandler.getInstance().post(() -> notifyFailure(errorCode));
            }

            // Wraps the SDK error as an ILBindException with its code converted by
            // ILStringUtils.toInt; an exception thrown by the listener is logged, and the listener
            // is cleared either way.
            private void notifyFailure(DCErrorCode errorCode) {
                try {
                    if (listener != null) {
                        listener.onFailed(new ILBindException(errorCode.msg, ILStringUtils.toInt(errorCode.code)));
                    }
                } catch (Exception e) {
                    Ilog.e(TAG, "exception happen when call listener.onFailed", e);
                    e.printStackTrace();
                } finally {
                    listener = null;
                }
            }
        });
    }

    /**
     * Builds and sends the bind request; the listener parameter, not the field, is the one
     * handleResponse reports success to.
     */
    private void bindDeviceInternal(Device device, OnBindDeviceCompletedListener listener) {
        String path = getBindPath(device);
        String apiVersion = getApiVersion(device);
        String authType = "iotAuth";
        if (TextUtils.isEmpty(path)) {
            listener.onFailed(new UnsupportedOperationException("ble bind is not support at present@" + device.toString()));
        }
        // 设置参数
        Map<String, Object> params = new HashMap<>();
        // productKey and deviceName are always sent; homeId, token and groupIds only when
        // non-empty, so a WN_QR device without a token sends no token key.
        params.put("productKey", device.pk);
        params.put("deviceName", device.dn);
        if (!TextUtils.isEmpty(device.homeId)) {
            params.put("homeId", device.homeId);
        }
        if (!TextUtils.isEmpty(device.token)) {
            params.put("token", device.token);
        }
        // The one group id from setGroupId is sent as a one-element list under groupIds.
        if (!TextUtils.isEmpty(groupId)) {
            List<String> groups = new ArrayList<>(1);
            groups.add(this.groupId);
            params.put("groupIds", groups);
        }
        // 创建请求
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(apiVersion)
                .setAuthType(authType)
                .setParams(params)
                .build();
        Ilog.i(TAG, "bindDeviceInternal   enter :    " + params);
        // 发送请求
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Ilog.e(TAG, "bindDeviceInternal  onFailure:  e " + e);
                // Transport failures go straight to the retry logic, without a post to the main
                // thread.
                reconnectBind(device, e);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // The response is handled on the main thread, so the listener's onSuccess runs
                // there.
                ThreadPool.MainThreadHandler.getInstance().post(() -> handleResponse(response, device, listener));
            }

            private void handleResponse(IoTResponse response, Device device, OnBindDeviceCompletedListener listener) {
                final Object data = response.getData();
                Ilog.d(TAG, "onResponse bindDeviceInternal data" + data);
                // Success needs both a JSONObject body and code 200; a 200 with a non-JSON body,
                // or any other code, is treated as a failure and retried.
                if (data instanceof JSONObject && 200 == response.getCode()) {
                    final JSONObject jsonObject = (JSONObject) data;
                    Ilog.d(TAG, "onResponse bindDeviceInternal data JSONObject" + jsonObject.toString());
                    // optString yields an empty string when iotId is absent, so onSuccess may
                    // receive "".
                    listener.onSuccess(jsonObject.optString("iotId"));
                } else {
                    // The response message and code are kept in an ILBindException, which becomes
                    // the reported error if retries run out.
                    reconnectBind(device, new ILBindException(response.getMessage(), response.getCode()));
                }
            }
        });
    }

    /**
     * Trace from retryCount 0: failures seen at counts 0, 1 and 2 each schedule a retry 2000 ms
     * later, and retryBind increments the count, so the failure seen at count 3 is reported; that
     * makes four attempts with about 6 s of waiting.
     */
    private void reconnectBind(Device device, Exception e) {
        Ilog.e(TAG, "startReconnectBind error data" + e.toString());
        if (retryCount >= 3) {
            ThreadPool.MainThreadHandler.getInstance().post(() -> notifyBindFailed(e));
            handler = null;
        } else {
            // 请求失败了就开始做重试操作
            handler.postDelayed(() -> retryBind(device), 2000);
        }
    }

    /**
     * Delivers the final error once: an exception thrown by the listener is logged rather than
     * propagated, and clearing the field stops any second report.
     */
    private void notifyBindFailed(Exception e) {
        try {
            if (listener != null) {
                listener.onFailed(e);
            }
        } catch (Exception ex) {
            Ilog.e(TAG, "exception happen when call listener.onFailed", ex);
            ex.printStackTrace();
        } finally {
            listener = null;
        }
    }

    // 是否网络qr码
    private boolean isWnQrType(ILLinkType linkType) {
        return ILLinkType.WN_QR == linkType;
    }

    /**
     * Picks the endpoint by link type: WN_QR uses the time-window bind and every other type the
     * token bind.
     */
    private String getBindPath(Device device) {
        if (isWnQrType(device.linkType)) {
            return ("/awss/time/window/user/bind");
        }
        return ("/awss/token/user/bind");
    }

    /**
     * Every request uses API version 1.0.8, whatever the device.
     */
    private String getApiVersion(Device device) {
        return ("1.0.8");
    }

    /**
     * Restarts from bindDevice, so a device that still has an empty token fetches one again before
     * rebinding.
     */
    private void retryBind(Device device) {
        retryCount++;
        Log.d(TAG, "queryProductInfo count" + retryCount);
        bindDevice(device, listener);
    }

    /**
     * Returns this for chaining; groupId is read when the request is built, so it must be set
     * before bindDevice to be included.
     */
    public DeviceBindBusinessV2 setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
}
