/*
 * Fetches message-center lists (shared, device and announcement messages), the newest
 * announcement's time and a feedback list, and marks message records as read, by sending requests
 * to a cloud API and turning the JSON replies into the app's result beans. Most methods build an
 * IoTRequest and send it through a new client. The three list queries build it with pushMessage,
 * which always targets the same query path. Replies are checked for a 200 code and a JSONObject
 * payload, parsed into ALNewSystemMessageBean and mapped item by item before the ImiCallback is
 * called. getMessageSystemTime sends the same query through ILNetKit instead. No state is kept
 * between calls, so the methods can be used in any order.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.independent.iot.ICommMessageManger;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.MessageShareResult;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.iotplan.telvelia.iot.bean.ALNewSystemMessageBean;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the common message-manager interface on top of the cloud API client. Each call is
 * independent: a request is built, sent asynchronously, and its result or error code is reported
 * only through the caller's callback.
 */
public class TelveLiaMessageManager implements ICommMessageManger {

    public final String TAG = "ALMessageManager";

    /**
     * 数据为null
     */
    public static final int ERROR_CODE_DATA_NULL = -799;


    /**
     * Passes a null iotId, so pushMessage leaves the iotId parameter out of the request entirely.
     */
    private IoTRequest pushMessage(String messageType, String type, int nextToken, int maxResults, boolean isNew) {
        return pushMessage(messageType, type, null, nextToken, maxResults, isNew);
    }

    /**
     * 获取系统分享列表
     */
    @Override
    public void geShareMessageList(int nextToken, int maxResults, ImiCallback<List<MessageShareResult>> mallback) {

        // Asks for "share" notices from the given token and page size; isNew is true, so sortType
        // 0 is added to the parameters.
        IoTRequest ioTRequest = pushMessage("share", "NOTICE", nextToken, maxResults, true);

        // A new client is obtained from the factory on every call; nothing is cached on this
        // object.
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                mallback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.d(TAG, " geShareMessageList onResponse: data.toString() " + ioTResponse.toString());

                // Null data is checked before the status code, so a reply with no data is reported
                // as -3 even when its code is not 200.
                Object data = ioTResponse.getData();
                if (null == data) {
                    mallback.onFailed(-3, " data == null ");
                    return;
                }
                int code = ioTResponse.getCode();
                if (code != 200) {
                    mallback.onFailed(-1, " code != 200 " + " code= " + code);
                    return;
                }

                // Only a JSONObject payload is parsed; any other type, such as an array, is
                // rejected with -3.
                if (!(data instanceof JSONObject)) {
                    mallback.onFailed(-3, " !(data instanceof JSONObject) " + code);
                    return;
                }

                Ilog.d(TAG, " geShareMessageList onResponse  data.toString()" + data);
                List<MessageShareResult> messageSystemResults = new ArrayList<>();
                // Parses with fastjson. The payload's toString() is used to get the JSON text,
                // which the bean class then maps.
                ALNewSystemMessageBean alSystemMessageBean = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class);
                List<ALNewSystemMessageBean.DataBean> dataBeans = alSystemMessageBean.getData();
                // A missing or empty data array is reported as success with an empty list, not as
                // an error.
                if (dataBeans == null || dataBeans.isEmpty()) {
                    mallback.onSuccess(messageSystemResults);
                    return;
                }
                // Each server item becomes one result: gmtCreate becomes the send timestamp, body
                // becomes the message, and title and the read flag are copied across unchanged.
                for (ALNewSystemMessageBean.DataBean dataBean : dataBeans) {
                    MessageShareResult messageSystemResult = new MessageShareResult();
                    messageSystemResult.setTitle(dataBean.getTitle());
                    messageSystemResult.setSendTimestamp(dataBean.getGmtCreate());
                    messageSystemResult.setMessage(dataBean.getBody());
                    messageSystemResult.setIsRead(dataBean.getIsRead());
                    messageSystemResults.add(messageSystemResult);
                }
                mallback.onSuccess(messageSystemResults);
            }

        });
    }

    @Override
    public void getDeviceMessageList(String productKey, int maxResults, int nextToken, ImiCallback<List<MessageSystemResult>> mallback) {
        // The productKey fills pushMessage's iotId slot, so it is sent as "iotId" only when it is
        // non-empty; isNew is false, so no sortType is sent.
        IoTRequest ioTRequest = pushMessage("device", "NOTICE", productKey, maxResults, nextToken, false);

        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                mallback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Object data = ioTResponse.getData();
                int code = ioTResponse.getCode();
                if (code != 200) {
                    mallback.onFailed(-1, " code != 200 " + " code= " + code);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                Ilog.d(TAG, " getDeviceMessageList onResponse  data.toString()" + data.toString());
                List<MessageSystemResult> messageSystemResults = new ArrayList<>();
                ALNewSystemMessageBean alSystemMessageBean = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class);
                List<ALNewSystemMessageBean.DataBean> dataBeans = alSystemMessageBean.getData();
                if (dataBeans == null || dataBeans.isEmpty()) {
                    mallback.onSuccess(messageSystemResults);
                    return;
                }
                for (ALNewSystemMessageBean.DataBean dataBean : dataBeans) {
                    MessageSystemResult messageSystemResult = new MessageSystemResult();
                    messageSystemResult.setTitle(dataBean.getTitle());
                    messageSystemResult.setSendTimestamp(dataBean.getGmtCreate());
                    messageSystemResult.setMessage(dataBean.getBody());
                    messageSystemResult.setIsRead(dataBean.getIsRead());

                    // Device fields come from each item's extData: iotId becomes the device ID,
                    // productKey becomes the mode, and productName and nickName are both
                    // candidates for the display name.
                    String deviceID = dataBean.getExtData().getIotId();
                    String mode = dataBean.getExtData().getProductKey();
                    String deviceName = dataBean.getExtData().getProductName();
                    String nickName = dataBean.getExtData().getNickName();
                    // The numeric record id is turned into a string. This is the id that
                    // modifyDeviceMessageForId can later send back to mark a single record.
                    messageSystemResult.setId(String.valueOf(dataBean.getId()));

                    String iconUrl = dataBean.getExtData().getIcon();

                    MessageSystemResult.MessageExtData messageExtData = new MessageSystemResult.MessageExtData();
                    messageExtData.setDeviceID(deviceID);
                    // The user's nickname is preferred. For example, with nickName "" and
                    // productName "Camera", the device name becomes "Camera".
                    messageExtData.setDeviceName(TextUtils.isEmpty(nickName)?deviceName:nickName);
                    messageExtData.setMode(mode);
                    messageExtData.setIcon(iconUrl);
                    messageSystemResult.setExtData(messageExtData);
                    messageSystemResults.add(messageSystemResult);
                }

                // Unlike the other list methods, the result is posted to the main-thread handler,
                // so onSuccess runs on the UI thread.
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mallback.onSuccess(messageSystemResults);
                    }
                });
            }
        });
    }

    @Override
    public void getFeedbackModelList(ImiCallback<List<FeedbackModelResult>> mallback) {
        Log.d(TAG, " getFeedbackModelList _____ ");

        // Requests a single fixed page: page 1 with up to 100 entries. No paging parameters come
        // from the caller.
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/feedbacklist/querybyuid")
                .setApiVersion("1.0.1")
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                mallback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Object data = response.getData();
                if (null == data) {
                    return;
                }
                int code = response.getCode();
                if (code != 200) {
                    mallback.onFailed(-1, " code != 200 " + " code= " + code);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                List<FeedbackModelResult> modelResults = new ArrayList<>();
                // The feedback reply is parsed with the same bean class as the message queries.
                ALNewSystemMessageBean alSystemMessageBean = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class);
                List<ALNewSystemMessageBean.DataBean> dataBeans = alSystemMessageBean.getData();

                for (ALNewSystemMessageBean.DataBean dataBean : dataBeans) {
                    FeedbackModelResult modelResult = new FeedbackModelResult();

                }

            }
        });
    }

    @Override
    public void getMessageSystemList(int type, ImiCallback<List<MessageSystemResult>> mallback) {
        // Announcements are read from token 0 with a fixed page of 100; isNew is false, so no
        // sortType is sent.
        IoTRequest ioTRequest = pushMessage("announcement", "NOTICE", 0, 100, false);

        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                mallback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.d(TAG, " getMessageSystemTime onResponse: data.toString() " + ioTResponse.toString());

                Object data = ioTResponse.getData();
                if (null == data) {
                    return;
                }
                int code = ioTResponse.getCode();
                if (code != 200) {
                    mallback.onFailed(-1, " code != 200 " + " code= " + code);
                    return;
                }

                // This method and geShareMessageList report a non-JSONObject payload as -3.
                if (!(data instanceof JSONObject)) {
                    mallback.onFailed(-3, " !(data instanceof JSONObject) " + code);
                    return;
                }

                List<MessageSystemResult> messageSystemResults = new ArrayList<>();
                ALNewSystemMessageBean alSystemMessageBean = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class);
                List<ALNewSystemMessageBean.DataBean> dataBeans = alSystemMessageBean.getData();
                if (dataBeans == null || dataBeans.isEmpty()) {
                    mallback.onSuccess(messageSystemResults);
                    return;
                }
                // Only title, creation time and body are mapped here; no extData or id is read for
                // announcements.
                for (ALNewSystemMessageBean.DataBean dataBean : dataBeans) {
                    MessageSystemResult messageSystemResult = new MessageSystemResult();
                    messageSystemResult.setTitle(dataBean.getTitle());
                    messageSystemResult.setSendTimestamp(dataBean.getGmtCreate());
                    messageSystemResult.setMessage(dataBean.getBody());
                    messageSystemResults.add(messageSystemResult);
                }
                mallback.onSuccess(messageSystemResults);
            }
        });
    }

    /**
     * Uses ILNetKit (model MODEL_2) rather than the IoT client, with the same path, version and
     * parameters that pushMessage would build for announcements.
     */
    @Override
    public void getMessageSystemTime(ImiCallback<MessageTimeResult> mallback) {
        Log.d(TAG, " getMessageSystemTime _____ ");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("messageType", "announcement");
        params.put("type", "NOTICE");
        params.put("nextToken", 0);
        params.put("maxResults", 100);

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("/message/center/query/push/message")
                .apiVersion("1.0.1")
                .params(params)
                .model(ILNetModel.MODEL_2)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, " onError t -> " + e.toString());
                mallback.onFailed(-1, e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "onResponse: " + data);
                MessageTimeResult messageTimeResult = new MessageTimeResult();

                // ILNetKit delivers the body as a string, so it is parsed with ILJsonUtils instead
                // of fastjson.
                ALNewSystemMessageBean alSystemMessageBean = ILJsonUtils.fromJson(data, ALNewSystemMessageBean.class);
                List<ALNewSystemMessageBean.DataBean> dataBeans = alSystemMessageBean.getData();

                // With no entries, the callback still succeeds with an empty MessageTimeResult
                // whose fields were never set.
                if (dataBeans == null || dataBeans.isEmpty()) {
                    mallback.onSuccess(messageTimeResult);
                    return;
                }

                // Only the first entry in the order the server returns counts: its gmtCreate and
                // isRead become the announcement time and read state.
                messageTimeResult.setSystem(dataBeans.get(0).getGmtCreate());
                messageTimeResult.setIsRead(dataBeans.get(0).getIsRead());
                mallback.onSuccess(messageTimeResult);
            }

        });
    }

    /**
     * Delegates with a null id, so the request carries no "id" parameter and names no single
     * record.
     */
    @Override
    public void modifyDeviceMessage(String type, String isRead, ImiCallback<String> mallback) {
        modifyDeviceMessageForId(type, null, isRead, mallback);
    }

    @Override
    public void modifyDeviceMessageForId(String type, String id, String isRead, ImiCallback<String> mallback) {
        Log.d(TAG, " ----- modifyDeviceMessage ----- msgId " + id);
        Map<String, Object> param = new HashMap<>();
        param.put("messageType", isRead);
        param.put("type", type);
        // Callers pass the message type ("device", "share", "announcement") as isRead; the
        // records are marked read with 1.
        param.put("isRead", 1);
        // The id is added only when it is non-empty. A null or "" id leaves the filter to
        // messageType and type alone.
        if (!TextUtils.isEmpty(id)) {
            param.put("id", String.valueOf(id));
        }
        // Unlike pushMessage, which sets the parameters flat, this request nests the whole map
        // under one "requestDTO" parameter. It also uses API version 1.0.6.
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/message/center/record/modify")
                .setApiVersion("1.0.6")
                .addParam("requestDTO", param)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                mallback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Object data = response.getData();
                int code = response.getCode();
                if (code != 200) {
                    mallback.onFailed(-1, " code != 200 " + " code= " + code);
                    return;
                }
                // A 200 response with no data is delivered as success with a null result.
                Log.d(TAG, " getDeviceMessageList onResponse: data.toString() " + data);
                mallback.onSuccess(data == null ? null : data.toString());
            }
        });
    }

    /**
     * Builds the shared message-query request. For example, ("share", "NOTICE", null, 0, 20, true)
     * yields {messageType:share, type:NOTICE, nextToken:0, maxResults:20, sortType:0} with no
     * iotId.
     */
    private IoTRequest pushMessage(String messageType, String type, String iotId, int nextToken, int maxResults, boolean isNew) {
        // 构建request
        Map<String, Object> param = new HashMap<>();
        param.put("messageType", messageType);
        param.put("type", type);
        param.put("nextToken", nextToken);
        param.put("maxResults", maxResults);
        // sortType is added only when isNew is true; otherwise the server's default ordering
        // applies.
        if (isNew) {
            param.put("sortType", 0);
        }
        if (!TextUtils.isEmpty(iotId)) {
            param.put("iotId", iotId);
        }
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/message/center/query/push/message")
                .setApiVersion("1.0.1")
                .setParams(param)
                .build();
        return request;
    }

    /**
     * Nothing to release: the class holds no clients, listeners or threads between calls.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * No setup is needed, because every request obtains its client when it is sent.
     */
    @Override
    public void onInit(Context context) {

    }
}
