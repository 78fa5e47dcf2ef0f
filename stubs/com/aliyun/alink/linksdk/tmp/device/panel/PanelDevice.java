// Stand-in for the Alibaba link SDK's PanelDevice (a device's thing model: status, properties,
// services, events). Each call goes to the device cloud through the IoT API client
// (com.aliyun.iot.aep.sdk.apiclient), whose handler the run or test sets; events arrive as
// messages on the mobile channel under /app/down/thing/events.
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.Map;

public class PanelDevice {
    private static final String EVENTS_TOPIC = "/app/down/thing/events";

    private final String iotId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMobileDownstreamListener eventListener;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    /**
     * This stub makes no request and completes at once, failing only when iotId is null, whereas
     * the SDK prepares the device's thing model before it completes.
     */
    public void init(Context context, IPanelCallback callback) {
        if (callback != null) {
            handler.post(() -> callback.onComplete(iotId != null, iotId));
        }
    }

    public void uninit() {
        if (eventListener != null) {
            MobileChannel.getInstance().unRegisterDownstreamListener(eventListener);
            eventListener = null;
        }
    }

    private void send(String path, Map<String, Object> params, IPanelCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                JSONObject error = new JSONObject();
                error.put("code", -1);
                error.put("msg", String.valueOf(e.getMessage()));
                handler.post(() -> callback.onComplete(false, error));
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                JSONObject answer = new JSONObject();
                answer.put("code", response.getCode());
                if (response.getCode() == 200) {
                    answer.put("data", response.getData());
                    handler.post(() -> callback.onComplete(true, answer.toJSONString()));
                } else {
                    answer.put("msg", response.getLocalizedMsg());
                    handler.post(() -> callback.onComplete(false, answer));
                }
            }
        });
    }

    private Map<String, Object> withIotId() {
        JSONObject params = new JSONObject();
        params.put("iotId", iotId);
        return params;
    }

    public void getStatus(IPanelCallback callback) {
        send("/thing/status/get", withIotId(), callback);
    }

    public void getProperties(IPanelCallback callback) {
        send("/thing/properties/get", withIotId(), callback);
    }

    /** params: JSON text {"iotId": ..., "items": {...}}. */
    public void setProperties(String params, IPanelCallback callback) {
        send("/thing/properties/set", JSON.parseObject(params), callback);
    }

    /** params: JSON text {"iotId": ..., "identifier": ..., "args": {...}}. */
    public void invokeService(String params, IPanelCallback callback) {
        send("/thing/service/invoke", JSON.parseObject(params), callback);
    }

    /**
     * Passes every event message of this device on the mobile channel to eventCallback.
     */
    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback) {
        uninit();
        eventListener = new IMobileDownstreamListener() {
            @Override
            public void onCommand(String topic, String payload) {
                Object data = payload;
                try {
                    JSONObject json = JSON.parseObject(payload);
                    if (json != null && json.containsKey("iotId") && !iotId.equals(json.getString("iotId"))) {
                        return;
                    }
                    data = json;
                } catch (Exception ignored) {
                    // not JSON: handed on as text
                }
                eventCallback.onNotify(iotId, "/app/down" + topic, data);
            }

            @Override
            public boolean shouldHandle(String topic) {
                // the channel hands on the short topic, without /app/down
                return topic != null && ("/app/down" + topic).startsWith(EVENTS_TOPIC);
            }
        };
        MobileChannel.getInstance().registerDownstreamListener(true, eventListener);
        MobileChannel.getInstance().subscrbie(EVENTS_TOPIC, new IMobileSubscrbieListener() {
            @Override
            public void onSuccess(String topic) {
                JSONObject answer = new JSONObject();
                answer.put("code", 200);
                answer.put("data", topic);
                callback.onComplete(true, answer.toJSONString());
            }

            @Override
            public void onFailed(String topic, AError error) {
                JSONObject answer = new JSONObject();
                answer.put("code", error.getCode());
                answer.put("msg", error.getMsg());
                callback.onComplete(false, answer);
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });
    }
}
