/*
 * Lists and transfers the user's devices through the living/user/alipay device APIs. Both calls
 * identify the app by AuthConfigManager's mini-app id rather than the configured app id and send
 * iotAuth HTTPS requests. They report to a nullable Callback: success carries the response data
 * reparsed as fastjson, and failure carries the HTTP code and message, or 400 plus the exception
 * when the request itself fails. Instances come from AccountBindService.getService.
 */
package com.aliyun.iot.sdk.account.bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTUIThreadCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.List;

public class DeviceTransService {

    /**
     * Package-private so that callers use the shared instance held by AccountBindService.
     */
    DeviceTransService() {}

    /**
     * Delivers the device list as a JSONArray, so the response data is expected to be
     * array-shaped; a 200 response with null data is a failure.
     */
    public void queryDevices(final Callback<JSONArray> listener) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/user/alipay/device/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("appId", AuthConfigManager.getInstance().getMiniAppId())
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if(listener != null) {
                    listener.onFailure(400, e.getMessage(), e);
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if(response.getCode() == 200 && response.getData() != null) {
                    if(listener != null) {
                        listener.onSuccess(JSON.parseArray(response.getData().toString()));
                    }
                } else {
                    if(listener != null) {
                        listener.onFailure(response.getCode(), response.getMessage(), null);
                    }
                }
            }
        }));
    }

    /**
     * Sends the given iotIds list as a single request parameter, passed as is, with no check for
     * null or empty.
     */
    public void transDevices(List<String> iotIds, final Callback<JSONObject> listener) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/user/alipay/device/transfer")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("appId", AuthConfigManager.getInstance().getMiniAppId())
                .addParam("iotIds", iotIds)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if(listener != null) {
                    listener.onFailure(400, e.getMessage(), e);
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if(response.getCode() == 200 && response.getData() != null) {
                    // Here the data must be an org.json.JSONObject, since it is cast before being
                    // turned into a fastjson object.
                    org.json.JSONObject res = (org.json.JSONObject) response.getData();
                    if(listener != null) {
                        listener.onSuccess(JSON.parseObject(res.toString()));
                    }
                } else {
                    if(listener != null) {
                        listener.onFailure(response.getCode(), response.getMessage(), null);
                    }
                }
            }
        }));
    }
}
