/*
 * Static facade that turns click, monitor, user-action and crash calls into events for the
 * IEventLog set by init. Every post goes through postCommon, which drops the event with a debug
 * log while init has not run. Otherwise it converts the EventOption to a JSON map, strips empty
 * string values and hands type, name, data and map to the logger. Timed events can be queued with
 * addNoneAuthTime before init and sent later by commitTime. getUserIsAddPlan and
 * saveUserIsAddPlan, unlike the posting methods, throw when init has not run.
 */
package com.telvelia.statistics.main.statistics;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.telvelia.statistics.main.statistics.annotation.ReportType;
import com.telvelia.statistics.main.statistics.strategy.bean.BasePointParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventLogHelper {
    private static final String TAG = "EventLogHelper";

    /**
     * Queue filled by addNoneAuthTime and emptied only by commitTime.
     */
    private static final List<BasePointParams> mTimePointValueParams = new ArrayList<>();
    private static IEventLog iEventlog;
    public static final String token = "token";
    public static final String uid = "uid";
    public static final String authCode = "authCode";
    public static final String viewReference = "viewReference";
    public static final String window = "window";
    public static final String region = "region";

    /**
     * 获取相应业务配置
     */
    public static boolean getUserIsAddPlan(String spKey) {
        return getEventLog().getPrintCache().getUserIsAddPlan(spKey);
    }

    /**
     * 添加一个预评计数
     */
    public static void addNoneAuthTime(String event, EventOption eventOption) {
        // Queued events always post as monitor type, and commitTime sends them with null data.
        BasePointParams basePointParams = new BasePointParams();
        basePointParams.setKeyName(event);
        basePointParams.setReportType(ReportType.MONITOR);
        basePointParams.setEventOption(eventOption);

        addNoneAuthTime(basePointParams);
    }

    public static void addNoneAuthTime(BasePointParams basePointParams) {
        if (basePointParams == null)
            return;
        mTimePointValueParams.add(basePointParams);
    }

    public static void click(String event) {
        // A fresh default EventOption is built, so the map still carries defaults such as userOs,
        // traceId and the builder's sdkVersion.
        postCommon(ReportType.CLICK, event, null, EventOption.newBuilder().build());
    }

    public static void click(String event, Object data) {
        postCommon(ReportType.CLICK, event, data, EventOption.newBuilder().build());
    }


    public static void click(String event, EventOption eventOption) {
        postCommon(ReportType.CLICK, event, null, eventOption);
    }

    public static void click(String event, Object data, EventOption eventOption) {
        postCommon(ReportType.CLICK, event, data, eventOption);
    }

    /**
     * 提交剩余预评计时数据
     */
    public static void commitTime() {
        // Sends every queued event, then clears the list; events stay queued if init has not run,
        // because nothing is sent or cleared before init.
        if (mTimePointValueParams.isEmpty() || !initialize())
            return;

        for (BasePointParams basePointParams : mTimePointValueParams) {
            postCommon(basePointParams.getReportType(),
                    basePointParams.getKeyName(), null,
                    basePointParams.getEventOption());
        }

        mTimePointValueParams.clear();
    }

    public static void crash(EventOption eventOption) {
        if (eventOption == null)
            return;
        // Crash events always use this fixed name and need an option; a null option drops the
        // event.
        postCommon(ReportType.CRASH, "RN_Inside_Error", null, eventOption);
    }

    public static IEventLog getEventLog() {
        testInitialize();
        return iEventlog;
    }

    public static void init(IMIStatisticsEvent.Builder builder) {
        // Replaces any earlier logger; events posted before the first call were dropped, not
        // buffered.
        iEventlog = builder.build();
    }

    /**
     * 是否已初始化监听
     */
    public static boolean initialize() {
        return iEventlog != null;
    }

    /**
     * 监控数据
     */
    public static void monitor(String event, Object data, EventOption eventOption) {
        postCommon(ReportType.MONITOR, event, data, eventOption);
    }

    /**
     * 监控数据
     */
    public static void monitor(String event, Object data) {
        postCommon(ReportType.MONITOR, event, data, EventOption.newBuilder().build());
    }

    /**
     * 监控数据
     */
    public static void monitor(String event, EventOption eventOption) {
        postCommon(ReportType.MONITOR, event, null, eventOption);
    }


    public static void postCommon(int eventType, String event, EventOption eventOption) {
        postCommon(eventType, event, null, eventOption);
    }

    public static void postCommon(int eventType, String event, Object data, EventOption eventOption) {
        if (!initialize()) {
            Log.d(TAG, "postCommon: 尚未初始化！");
            return;
        }

        Map<String, Object> extraMap = null;

        // With a null option the map stays null, and the logger receives no extra fields.
        if (eventOption != null) {

            // Passed data overwrites the option's own data, and because the option object is
            // changed, a reused option keeps that data for later posts.
            if (data != null) {
                eventOption.setData(data);
            }

            // Serialization reads the getters, which turn null strings into empty ones; print is
            // excluded by its @JSONField mark.
            String optionJson = JSON.toJSON(eventOption).toString();
            extraMap = JSON.parseObject(optionJson, new TypeReference<Map<String, Object>>() {
            });

            // Removal goes through the iterator because removing keys during a for-each over
            // keySet would throw ConcurrentModificationException.
            Iterator<String> iterator = extraMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = extraMap.get(key);
                // Only empty strings go; zero numbers and empty maps stay. Example: an option with
                // only uid "42" keeps uid but loses code, did, model, rnSdkVersion and the empty
                // data.
                if (value instanceof String && TextUtils.isEmpty((String) value)) {
                    iterator.remove();
                }
            }
        }

        Log.d(TAG, "event: reportType " + eventType + " key " + event + " data " + data + " extraMap2 " + extraMap + " eventOption " + eventOption);

        getEventLog().event(eventType, event, data, extraMap);
    }

    /**
     * 设置用户是否添加预评
     */
    public static boolean saveUserIsAddPlan(boolean addPlan, String spKey) {
        return getEventLog().getPrintCache().saveUserIsAddPlan(addPlan, spKey);
    }

    private static void testInitialize() {
        if (iEventlog != null) {
            return;
        }
        // ExceptionInInitializerError is an Error, so ordinary catch (Exception) blocks do not
        // stop it.
        throw new ExceptionInInitializerError("还未初始化！");
    }

    public static void userAction(String event, EventOption eventOption) {
        postCommon(ReportType.USERACTION, event, null, eventOption);
    }

    public static void userAction(String event, Object data, EventOption eventOption) {
        postCommon(ReportType.USERACTION, event, data, eventOption);
    }

    public static void userAction(String event, Object data) {
        postCommon(ReportType.USERACTION, event, data, EventOption.newBuilder().build());
    }


}
