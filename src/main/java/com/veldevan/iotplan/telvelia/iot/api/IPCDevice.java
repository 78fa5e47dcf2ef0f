/*
 * Binds one device id to a set of camera operations and routes each call one of two ways.
 * Cloud-side queries and settings (videos, pictures, events, notices, plans, properties) are
 * forwarded to the LinkVisualAPI singleton, mostly with the stored iotId prepended. Device
 * services are built as an InvokeServiceRequest that carries the iotId, a service identifier and
 * an argument map; the builders that send one pass it to invokeService. invokeService checks the
 * id and identifier before handing the call to the thing manager of ILIotKit. The only shared
 * state is iotId, which is set in the constructor and not reassigned anywhere in this class.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.model.InvokeServiceRequest;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPCDevice implements ILinkVisualAPI2Dev {

    private static final String TAG = "IPCDevice";

    /**
     * The "" default is replaced by the constructor argument, which may be null or empty; either
     * makes every invokeService call fail with code -101.
     */
    private String iotId = "";

    public IPCDevice(Context context, String iotId) {
        this.iotId = iotId;
        IPCDeviceInit(context, iotId, true);
    }

    private void IPCDeviceInit(Context context, String iotId, boolean first) {

    }

    /**
     * A request is valid only if it is non-null and both its iotId and identifier are non-null and
     * non-empty. For example, a device built with iotId "" fails this check, so reboot reports
     * -101 without contacting the device.
     */
    private boolean invokeServiceRequestIsValid(InvokeServiceRequest request) {
        boolean isVaild = false;
        if (request != null) {
            Log.d(TAG, "invokeServiceRequestIsValid: " + request.getIotId() + " " +
                    "request.getIotId() " + request.getIotId() + " request.getIdentifier() " +
                    request.getIdentifier());
            if (request.getIotId() != null && (!"".equals(request.getIotId())) &&
                    request.getIdentifier() != null && (!"".equals(request.getIdentifier()))) {
                isVaild = true;
            }
        }
        return isVaild;
    }

    /**
     * Sends the "PTZActionControl" service with the caller's numbers unchanged; action 1, step 5
     * becomes args {"ActionType":1,"Step":5}.
     */
    public void PTZActionControl(int action, int step, ILCallback<Object> commonCallback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("PTZActionControl");
        Map<String, Object> param = new HashMap<>();
        param.put("ActionType", action);
        param.put("Step", step);
        request.setArgs(param);
        invokeService(request, commonCallback);
    }

    @Override
    public void addEventRecordPlan2Dev(String planId, int eventRecordElement, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().addEventRecordPlan2Dev(iotId, planId, eventRecordElement, callback);
    }

    /**
     * Forwards the id list unchanged; this class adds only the stored iotId.
     */
    public void batchDeleteDevVideoFiles(List<String> list, ILRequestCallback cb) {
        LinkVisualAPI.getInstance().batchDeleteDevVideoFiles(iotId, list, cb);
    }

    @Override
    public void capture(ILRequestCallback cb) {
        LinkVisualAPI.getInstance().capture(iotId, cb);
    }

    @Override
    public void deleteDevPictureFile(String eventid, long ts, ILRequestCallback cb) {
        LinkVisualAPI.getInstance().deleteDevPictureFile(iotId, eventid, ts, cb);
    }

    @Override
    public void deleteEventRecordPlan2Dev(int eventRecordElement, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().deleteEventRecordPlan2Dev(iotId, eventRecordElement, callback);
    }

    public void getCloudFileUrl(String videoName, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getCloudFileUrl(iotId, videoName, callback);
    }

    public void getCloudVodUrl(String beginTime, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getCloudVodUrl(iotId, beginTime, callback);
    }

    public void getDevNoticeList(ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getDevNoticeList(iotId, callback);
    }

    @Override
    public void getDevPictureFileById(List<String> pictureIds, int type, ILRequestCallback cb) {
        LinkVisualAPI.getInstance().getDevPictureFilesById(iotId, pictureIds, type, cb);
    }

    /**
     * Adapts the raw JSON reply of the overload above into a pictureId to pictureUrl map, and
     * always requests type 0.
     */
    public void getDevPictureFileById(List<String> list, ImiCallback<Map<String, String>> imiCallback) {
        Map<String, String> pictureMap = new HashMap<>();
        // The map is filled inside the success callback, so it is complete only when
        // imiCallback.onSuccess receives it.
        getDevPictureFileById(list, 0, new ILRequestCallback() {
            @Override
            public void onSuccess(String res) {
                JSONObject jsonObject = JSON.parseObject(res);
                // A reply without "pictureList" gives null here, which is treated as an empty
                // list so imiCallback still receives an empty map.
                JSONArray pictureArray = jsonObject.getJSONArray("pictureList");
                for (int i = 0; pictureArray != null && i < pictureArray.size(); i++) {
                    JSONObject obj = pictureArray.getJSONObject(i);
                    String pictureId = obj.getString("pictureId");
                    String pictureUrl = obj.getString("pictureUrl");
                    // HashMap semantics apply: a repeated pictureId keeps the last URL, and a
                    // missing id or URL is stored as a null key or value.
                    pictureMap.put(pictureId, pictureUrl);
                }
                imiCallback.onSuccess(pictureMap);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, " getDevPictureFileById  onFailure -> " + e.toString());
                // Every failure is reduced to code -101 plus the exception text, which is the same
                // code invokeService uses for an invalid request.
                imiCallback.onFailed(-101, e.toString());
            }
        });
    }


    public void getEventByEventId(List<String> list, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getEventByEventId(iotId, list, callback);
    }

    @Override
    public void getEventRecordPlan2Dev(int idx, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getEventRecordPlan2Dev(iotId, idx, callback);
    }

    public void getGiveMemberInfo(ILRequestCallback cb) {
        LinkVisualAPI.getInstance().getGiveMemberInfo(iotId, cb);
    }

    public String getIotId() {
        return iotId;
    }

    /**
     * Wraps the caller's callback so that a null callback is allowed; results are still logged and
     * then dropped.
     */
    public void getProperties(ILCallback<Object> callback) {
        LinkVisualAPI.getInstance().getPropertiesCloud(iotId, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "onError: " + e.toString());
                if (callback == null) {
                    return;
                }
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(Object o) {
                Ilog.d(TAG, "onSuccess: " + o.toString());
                if (callback == null) {
                    return;
                }
                callback.onSuccess(o);
            }
        });
    }

    /**
     * Unlike most forwards here, this call passes only the two ids given and not the stored iotId.
     */
    public void getbyEventid(String eventId, String otherId, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getbyEventid(eventId, otherId, callback);
    }

    @Override
    public void giveMember(ILRequestCallback cb) {
        LinkVisualAPI.getInstance().giveMember(iotId, cb);
    }

    /**
     * Invalid requests are answered synchronously through commonCallback, and are silently ignored
     * when no callback is given. Valid requests are sent with the request's own iotId and
     * identifier, so a request built elsewhere with another device id goes to that device.
     */
    public void invokeService(InvokeServiceRequest request, ILCallback<Object> commonCallback) {
        if (!invokeServiceRequestIsValid(request)) {
            if (commonCallback != null) {
                ILException exception = new ILException(-101, "request is invalid");
                commonCallback.onFailed(exception);
            }
            return;
        }
        // Serializing the args map to JSON text and parsing it back turns it into the JSONObject
        // that the thing manager call takes; for example, a Map holding Month "2024-05" becomes
        // {"Month":"2024-05"}.
        JSONObject data = JSON.parseObject(JSON.toJSONString(request.args));

        ILIotKit.getThingManager().invokeService(request.iotId, request.identifier, data, commonCallback);
        return;
    }

    /**
     * Generic entry for any service identifier. param must be non-null, because the log line calls
     * toString on it before the request is built.
     */
    public void openUrlRequest(String identifier, Map<String, Object> param, ILCallback<Object> commonCallback) {
        Log.d(TAG, "openUrlRequest: " + identifier + "  param " + param.toString());

        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier(identifier);
        request.setArgs(param);
        invokeService(request, commonCallback);
    }

    public void queryCardRecordList(long beginTime, long endTime, int querySize, int type) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("QueryRecordList");
        Map<String, Object> param = new HashMap<>();
        param.put("BeginTime", beginTime);
        param.put("EndTime", endTime);
        param.put("QuerySize", querySize);
        param.put("Type", type);
        request.setArgs(param);
    }

    /**
     * Sends "QueryRecordList" with the time range, size and type copied into four keys, for
     * example {"BeginTime":100,"EndTime":200,"QuerySize":10,"Type":0}.
     */
    public void queryCardRecordList(long beginTime, long endTime, int querySize, int type, ILCallback<Object> commonCallback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("QueryRecordList");
        Map<String, Object> param = new HashMap<>();
        param.put("BeginTime", beginTime);
        param.put("EndTime", endTime);
        param.put("QuerySize", querySize);
        param.put("Type", type);
        request.setArgs(param);
        invokeService(request, commonCallback);
    }

    /**
     * The month string is passed as given; no format check is done here.
     */
    public void queryCardRecordMonthVideos(String month, ILCallback<Object> commonCallback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("QueryMonthRecord");
        Map<String, Object> param = new HashMap<>();
        param.put("Month", month);
        request.setArgs(param);
        invokeService(request, commonCallback);
    }

    @Override
    public void queryDevPictureFileList(long beginTime, long endTime, int page,
                                        int size, int direction, int listDir, ILRequestCallback cb) {
        // Paging and ordering arguments are forwarded unchanged, so their ranges are enforced, if
        // at all, by LinkVisualAPI.
        LinkVisualAPI.getInstance().queryDevPictureFileList(iotId, beginTime, endTime, page, size, direction, listDir, cb);
    }

    @Override
    public void queryEventLst(long beginTs,
                              long endTs, Integer eventId, int orderBy, int skip, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().queryEventLst(iotId, beginTs, endTs, eventId, orderBy, skip, callback);
    }

    @Override
    public void queryMonthVideos(String yearAndMonth, ILRequestCallback cb) {
        LinkVisualAPI.getInstance().queryMonthVideos(iotId, yearAndMonth, cb);
    }

    /**
     * Passes only page and size, without the stored iotId.
     */
    public void queryPlanVideoLst(int page, int size, ILRequestCallback cb) {
        LinkVisualAPI.getInstance().queryPlanVideoLst(page, size, cb);
    }

    /**
     * Uses the same four argument keys as QueryRecordList but the "QueryRecordTimeList"
     * identifier.
     */
    public void queryQueryRecordTimeList(long beginTime, long endTime, int querySize, int type, ILCallback<Object> commonCallback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("QueryRecordTimeList");
        Map<String, Object> param = new HashMap<>();
        param.put("BeginTime", beginTime);
        param.put("EndTime", endTime);
        param.put("QuerySize", querySize);
        param.put("Type", type);
        request.setArgs(param);
        invokeService(request, commonCallback);
    }

    @Override
    public void queryVideoLst(int videoType, int beginTs, int endTs, int pageNum,
                              int pageSize, int sortType, boolean isByTriggerTime, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().queryVideoLst(iotId, videoType, beginTs, endTs, pageNum, pageSize,
                sortType, isByTriggerTime, callback);
    }

    /**
     * Re-runs initialization with the stored iotId, so it cannot switch the instance to another
     * device.
     */
    public void reInit(Context context) {
        IPCDeviceInit(context, iotId, true);
    }

    public void reboot(ILCallback<Object> commonCallback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("Reboot");
        // An empty map still passes validation, which checks only iotId and identifier, and is
        // sent as the empty object {}.
        request.setArgs(new HashMap<>());
        invokeService(request, commonCallback);
    }

    /**
     * Sends both the stored iotId and the separate iot argument.
     */
    public void setDevNotice(String iot, boolean enabled, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().setDevNotice(iotId, iot, enabled, callback);
    }

    public void setDevNoticeGlobal(String iot, boolean enabled, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().setDevNoticeGlobal(iotId, iot, enabled, callback);
    }

    /**
     * Delegates with a null callback, so the wrapper at setPropertiesCloud only logs the outcome.
     */
    public void setProperties(Map<String, Object> properties) {
        setProperties(properties, null);
    }

    public void setProperties(Map<String, Object> requestParams, ILCallback<Object> callback) {
        // A null map is reported as -101 "request is invalid" when a callback is present.
        if (requestParams == null && callback != null) {
            ILException exception = new ILException(-101, "request is invalid");
            callback.onFailed(exception);
            return;
        }
        LinkVisualAPI.getInstance().setPropertiesCloud(iotId, requestParams, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "setPropertiesCloud onError: " + e.toString());
                if (callback == null) {
                    return;
                }
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(Object o) {
                Ilog.d(TAG, "setPropertiesCloud onSuccess: " + o.toString());
                if (callback == null) {
                    return;
                }
                callback.onSuccess(o);
            }
        });
    }

    /**
     * Differs from PTZActionControl in identifier ("StartPTZAction") and in sending the second
     * value under "Speed" instead of "Step".
     */
    public void startPTZ(int action, int speed, ILCallback<Object> callback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("StartPTZAction");
        Map<String, Object> param = new HashMap<>();
        param.put("ActionType", action);
        param.put("Speed", speed);
        request.setArgs(param);
        invokeService(request, callback);
    }
}
