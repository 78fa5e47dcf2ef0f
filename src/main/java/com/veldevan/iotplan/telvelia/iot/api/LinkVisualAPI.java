/*
 * Every public method builds its request parameters with params and hands them to one of the two
 * send overloads. The ILRequestCallback overload wraps the callback and turns the reply data into
 * text before passing it on. The core overload builds the HTTPS request, sends it through the
 * device cloud's API client and maps the outcome onto the callback. The only state is the
 * singleton itself, so calls share nothing.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iotplan.telvelia.iot.api.bean.TimeSection;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera cloud's API (pictures, events, videos, record plans, notices, properties), each call
 * sent through the device cloud's API client. A reply with code 200 hands its data on as JSON
 * text; any other code, or a failed call, reaches the callback's onFailed.
 */
public class LinkVisualAPI {

    /**
     * Every path here is sent with this one API version.
     */
    private static final String API_VERSION = "2.0.0";

    private static final LinkVisualAPI INSTANCE = new LinkVisualAPI();

    public static LinkVisualAPI getInstance() {
        return INSTANCE;
    }

    private LinkVisualAPI() {
    }

    private void send(String path, Map<String, Object> params, ILRequestCallback callback) {
        send(path, params, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Null data reaches the callback as null rather than as the text "null".
                callback.onSuccess(data == null ? null : data.toString());
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * The property calls use this overload directly, so their callbacks get the raw data object
     * instead of text.
     */
    private void send(String path, Map<String, Object> params, ILCallback<Object> callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(API_VERSION)
                .setAuthType("iotAuth");
        // Each parameter is copied onto the builder as is; a map, list or number keeps its own
        // type.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }
        // A new factory is created for each call, and its client sends the request asynchronously.
        new IoTAPIClientFactory().getClient().send(builder.build(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // A transport failure, such as no network, is wrapped in an ILException.
                callback.onFailed(new ILException(e));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Only code 200 counts as success. For example, a reply with code 401 goes to
                // onFailed with code 401 and the reply's localized message.
                if (response.getCode() != 200) {
                    callback.onFailed(new ILException(response.getCode(), response.getLocalizedMsg()));
                    return;
                }
                callback.onSuccess(response.getData());
            }
        });
    }

    /**
     * Takes alternating keys and values. An odd count drops the trailing key, because the loop
     * needs i + 1 to be in range: ("a", 1, "b") gives {a=1}. A repeated key keeps the later value.
     * Every key must be a String or the cast throws. Null values are kept as entries.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public void addEventRecordPlan2Dev(String iotId, String planId, int eventRecordElement, ILRequestCallback callback) {
        // The eventRecordElement value is sent as "streamType".
        send("/vision/customer/eventrecord/plan/bind", params("iotId", iotId, "planId", planId, "streamType", eventRecordElement), callback);
    }

    public void batchDeleteDevVideoFiles(String iotId, List<String> fileNames, ILRequestCallback callback) {
        send("/vision/customer/vod/cloudfile/batchdelete", params("iotId", iotId, "fileNameList", fileNames), callback);
    }

    public void batchDeleteDevPictureFile(String iotId, List<String> pictureIds, ILRequestCallback callback) {
        send("/vision/customer/picture/batchdelete", params("iotId", iotId, "pictureIdList", pictureIds), callback);
    }

    public void capture(String iotId, ILRequestCallback callback) {
        send("/vision/customer/picture/trigger", params("iotId", iotId), callback);
    }

    public void deleteDevPictureFile(String iotId, String eventId, long ts, ILRequestCallback callback) {
        // ts is sent as "timestamp".
        send("/vision/customer/picture/delete", params("iotId", iotId, "eventId", eventId, "timestamp", ts), callback);
    }

    public void deleteEventRecordPlan2Dev(String iotId, int eventRecordElement, ILRequestCallback callback) {
        send("/vision/customer/eventrecord/plan/unbind", params("iotId", iotId, "streamType", eventRecordElement), callback);
    }

    public void deleteEventsByIds(String iotId, List<String> eventIds, ILRequestCallback callback) {
        send("/vision/customer/event/batchdelete", params("iotId", iotId, "eventIdList", eventIds), callback);
    }

    public void getCloudFileUrl(String iotId, String fileName, ILRequestCallback callback) {
        send("/vision/customer/vod/cloudfile/get", params("iotId", iotId, "fileName", fileName), callback);
    }

    public void getCloudVodUrl(String iotId, String beginTime, ILRequestCallback callback) {
        send("/vision/customer/vod/cloudtime/get", params("iotId", iotId, "beginTime", beginTime), callback);
    }

    public void getDevNoticeList(String iotId, ILRequestCallback callback) {
        send("/vision/customer/notice/list", params("iotId", iotId), callback);
    }

    public void getDevPictureFilesById(String iotId, List<String> pictureIds, int type, ILRequestCallback callback) {
        // type is sent as is, under "type".
        send("/vision/customer/picture/getbyids", params("iotId", iotId, "pictureIdList", pictureIds, "type", type), callback);
    }

    public void getEventByEventId(String iotId, List<String> eventIds, ILRequestCallback callback) {
        send("/vision/customer/event/getbyids", params("iotId", iotId, "eventIdList", eventIds), callback);
    }

    public void getEventRecordPlan2Dev(String iotId, int streamType, ILRequestCallback callback) {
        send("/vision/customer/eventrecord/plan/getbyiotid", params("iotId", iotId, "streamType", streamType), callback);
    }

    public void getGiveMemberInfo(String iotId, ILRequestCallback callback) {
        send("/vision/customer/cloudstorage/give/get", params("iotId", iotId), callback);
    }

    public void getbyEventid(String eventId, String otherId, ILRequestCallback callback) {
        // The second argument is sent as the iotId.
        send("/vision/customer/event/get", params("eventId", eventId, "iotId", otherId), callback);
    }

    public void giveMember(String iotId, ILRequestCallback callback) {
        send("/vision/customer/cloudstorage/give/consume", params("iotId", iotId), callback);
    }

    public void getPropertiesCloud(String iotId, ILCallback<Object> callback) {
        // The property calls use the ILCallback overload, so the callback gets the unconverted
        // data object.
        send("/thing/properties/get", params("iotId", iotId), callback);
    }

    public void setPropertiesCloud(String iotId, Map<String, Object> items, ILCallback<Object> callback) {
        send("/thing/properties/set", params("iotId", iotId, "items", items), callback);
    }

    public void queryDevPictureFileList(String iotId, long beginTime, long endTime, int page, int size,
                                        int direction, int listDir, ILRequestCallback callback) {
        // page goes out as "pageStart", direction as "type", and listDir as
        // "pictureListDirection".
        send("/vision/customer/picture/query", params("iotId", iotId, "startTime", beginTime, "endTime", endTime,
                "pageStart", page, "pageSize", size, "type", direction, "pictureListDirection", listDir), callback);
    }

    public void queryEventLst(String iotId, long beginTs, long endTs, Integer eventType, int orderBy, int skip,
                              ILRequestCallback callback) {
        // skip is sent as "pageStart", so it is the page start of the query.
        Map<String, Object> params = params("iotId", iotId, "beginTime", beginTs, "endTime", endTs,
                "pageStart", skip, "orderBy", orderBy);
        // With a null eventType the key is left out entirely, so the query carries no event type.
        if (eventType != null) {
            params.put("eventType", eventType);
        }
        send("/vision/customer/event/query", params, callback);
    }

    public void queryMonthVideos(String iotId, String yearAndMonth, ILRequestCallback callback) {
        send("/vision/customer/monthrecord/query", params("iotId", iotId, "month", yearAndMonth), callback);
    }

    public void queryPlanVideoLst(int page, int size, ILRequestCallback callback) {
        // Has no iotId: the plan records of the account are queried, not those of one device.
        send("/vision/customer/record/plan/query", params("pageStart", page, "pageSize", size), callback);
    }

    public void queryVideoLst(String iotId, int videoType, int beginTs, int endTs, int pageNum, int pageSize,
                              int sortType, boolean isByTriggerTime, ILRequestCallback callback) {
        // The int times go out as they are; isByTriggerTime is sent as "queryByTriggerTime".
        send("/vision/customer/vod/cloudfile/query", params("iotId", iotId, "recordType", videoType,
                "beginTime", beginTs, "endTime", endTs, "pageStart", pageNum, "pageSize", pageSize,
                "sortType", sortType, "queryByTriggerTime", isByTriggerTime), callback);
    }

    public void setDevNotice(String iotId, String eventType, boolean enabled, ILRequestCallback callback) {
        send("/vision/customer/notice/set", params("iotId", iotId, "eventType", eventType, "enabled", enabled), callback);
    }

    public void setDevNoticeGlobal(String iotId, String eventType, boolean enabled, ILRequestCallback callback) {
        send("/vision/customer/notice/global/set", params("iotId", iotId, "eventType", eventType, "enabled", enabled), callback);
    }

    public void setEventRecordPlan(String planName, List<Integer> eventTypes, int preRecordDuration, int recordDuration,
                                   boolean allDay, List<TimeSection> timeSections, ILRequestCallback callback) {
        // allDay goes out as a number: true becomes 1 and false becomes 0.
        send("/vision/customer/eventrecord/plan/set", params("name", planName, "eventTypeList", eventTypes,
                "preRecordDuration", preRecordDuration, "recordDuration", recordDuration, "allDay", allDay ? 1 : 0,
                "timeSectionList", timeSections), callback);
    }

    public void updateEventRecordPlan(String planId, String planName, List<Integer> eventTypes, int preRecordDuration,
                                      int recordDuration, boolean allDay, List<TimeSection> timeSections,
                                      ILRequestCallback callback) {
        // Sends the same keys as setEventRecordPlan, plus planId.
        send("/vision/customer/eventrecord/plan/update", params("planId", planId, "name", planName,
                "eventTypeList", eventTypes, "preRecordDuration", preRecordDuration, "recordDuration", recordDuration,
                "allDay", allDay ? 1 : 0, "timeSectionList", timeSections), callback);
    }

    public void updateEventRecordPlanRecordDuration(String planId, int preRecordDuration, int durationAfterEvent,
                                                    List<Integer> eventTypes, ILRequestCallback callback) {
        // Shares its path with updateEventRecordPlan but sends only these keys. durationAfterEvent
        // goes out as "recordDuration", and the name, allDay and time sections are left out of the
        // request.
        send("/vision/customer/eventrecord/plan/update", params("planId", planId, "preRecordDuration", preRecordDuration,
                "recordDuration", durationAfterEvent, "eventTypeList", eventTypes), callback);
    }
}
