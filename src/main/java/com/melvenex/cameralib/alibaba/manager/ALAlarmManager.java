/*
 * Manages one camera's alarm events and event-recording plans, bridging the UI to the cloud server
 * API, the local alarm data source and the IPC plan service. It keeps a seven-day date list, a
 * selected day and alarm type, and a paging window in seconds. loadMore and syncData page through
 * the data source inside that window, and gteAlarmDateFileList reads the cached items back for the
 * chosen day and type. Deletions run in batches on a worker thread, each batch waiting for its
 * server reply. Property setters post their results through the global handler, while
 * recording-plan methods call back from the IPC callbacks directly.
 */
package com.melvenex.cameralib.alibaba.manager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.iotplan.telvelia.iot.api.bean.TimeSection;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.alibaba.apiimpl.bean.AlarmNotifyPlan;
import com.melvenex.cameralib.alibaba.apiimpl.bean.AlarmSettingConfig;
import com.melvenex.cameralib.alibaba.apiimpl.bean.EventRecordPlanResponse;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.CameraServerManager;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;
import com.melvenex.cameralib.ui.alarm.source.alarmdate.AlarmData;
import com.melvenex.cameralib.ui.alarm.source.alarmdate.AlarmDataSourceFactory;
import com.melvenex.cameralib.ui.alarm.source.alarmdate.IAlarmDataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class ALAlarmManager {

    /**
     * 每页条目数
     */
    private static final int LIMIT = 50;
    private static final String TAG = "ALAlarmManager";
    /**
     * 是否有下一页数据
     */
    private boolean mHasMoreData = false;
    /**
     * 开始时间
     */
    private long mTimeStart;
    /**
     * 结束时间
     */
    private long mTimeEnd;
    /**
     * 起始时间戳数据
     */
    private Long[] mDateList;
    /**
     * 相对于mDateList的位置
     */
    private int mCurrentDateIndex = 0;
    /**
     * 警告类型
     */
    private int mCurrentAlarmType = 0;
    private ICameraServerMessage mServerApi;
    private IAlarmDataSource mAlarmDataSource;
    /**
     * Largest number of alarm items sent to the server in one delete request.
     */
    private static int MAX_DEL_COUNT = 20;
    /**
     * Filled only by the asynchronous getAlarmConfig; the no-argument overload parses a fresh copy
     * without storing it.
     */
    AlarmSettingConfig mAlarmConfig = null;
    DeviceInfo mDeviceInfo;
    //默认推流延迟开始录制时间为5S
    private final int DEFAULT_PRE_RECORD_DURATION = 5;
    //默认录制总时长为30S
    private static final int DEFAULT_RECORD_DURATION = 30;

    /**
     * Event type codes sent with every created or updated recording plan; public and mutable, so
     * callers can change what later plan requests carry.
     */
    public List<Integer> eventTypeList;
    //默认目前计划以主码流开始录制
    private final int DEFAULT_STREAM_TYPE = 0;

    /**
     * Order matters: the date list must exist before the window is reset from its first entry, and
     * mDeviceInfo must be set before the server API and data source are looked up from it.
     */
    public ALAlarmManager(DeviceInfo deviceInfo) {
        eventTypeList  = new LinkedList<>();
        eventTypeList.add(1);
        eventTypeList.add(3);
        eventTypeList.add(11);
        mDateList = getDateListArray();
        resetStartTimeEndTime(mDateList[mCurrentDateIndex]);
        this.mDeviceInfo = deviceInfo;
        mServerApi = CameraServerManager.get().getFactory(mDeviceInfo);
        mAlarmDataSource = AlarmDataSourceFactory.create(AlarmData.SOURCE_ALARM, deviceInfo);
    }

    /**
     * Parses whatever properties mDeviceInfo currently holds, with no cloud refresh; use the
     * callback overload to refresh first.
     */
    public AlarmSettingConfig getAlarmConfig() {
        return AlarmSettingConfig.parse(mDeviceInfo);
    }

    /**
     * Wraps the server query with fixed "event" and "motion" arguments and the device id,
     * forwarding both outcomes unchanged to the caller.
     */
    private void getUserDeviceData(long timeStart, long timeEnd, int limit, final ImiCallback<JSONArray> callback) {
        mServerApi.getAlarmDeviceData(
                "event", "motion", timeStart, mDeviceInfo.getDeviceId(), timeEnd, limit, new ImiCallback<JSONArray>() {
                    @Override
                    public void onFailed(int code, String message) {
                        callback.onFailed(code, message);
                    }

                    @Override
                    public void onSuccess(JSONArray data) {
                        callback.onSuccess(data);
                    }
                });
    }

    /**
     * Only changes what gteAlarmDateFileList returns next; no data is reloaded.
     */
    public void changeDateType(int mCurrentAlarmType) {
        this.mCurrentAlarmType = mCurrentAlarmType;
    }

    /**
     * Keeps the non-null items whose time, converted from milliseconds to seconds, falls inside
     * the selected day; the day bounds are recomputed here, not taken from the paging window, so
     * paging does not narrow this filter.
     */
    private List<AlarmItem> getAlarmFileListForTime(List<AlarmItem> list) {
        int[] timeInterval = getStartTimeEndTime(mDateList[mCurrentDateIndex]);
        long startTime = timeInterval[0];
        long endTime = timeInterval[1];
        List<AlarmItem> alarmList = new ArrayList<>();
        for (AlarmItem alarmItem : list) {
            if (alarmItem == null) {
                Log.e(TAG, " getAlarmFileListForTime: item ==null  continue ");
                continue;
            }
            // Example: an item at 1,700,000,000,500 ms is compared as 1,700,000,000 s.
            if (isEffectiveTime(startTime, endTime, alarmItem.time / 1000)) {
                alarmList.add(alarmItem);
            }
        }
        return alarmList;
    }

    private boolean isEffectiveTime(long startTime, long endTime, long time) {
        // Both bounds inclusive, so this equals startTime <= time <= endTime.
        return (time == startTime || time == endTime) || (time < endTime && time > startTime);
    }


    /**
     * Returns the local-time day containing txtdate as {midnight, 23:59:59.999} in whole seconds;
     * on a day without a clock change the end is start plus 86399.
     */
    private int[] getStartTimeEndTime(long txtdate) {
        Date date = new Date(txtdate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The int cast holds epoch seconds up to 2,147,483,647.
        int startTime = (int) (calendar.getTimeInMillis() / 1000);

        // The calendar is reset to the original instant before setting the end-of-day fields.
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.SECOND, 59);

        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 999);


        return new int[]{startTime, (int) (calendar.getTimeInMillis() / 1000)};
    }

    /**
     * Example: index 3 is now minus 259,200,000 ms; the long literal 1000L keeps the product from
     * overflowing int.
     */
    private Long[] getDateListArray() {
        Long[] mDateList = new Long[7];
        long time = System.currentTimeMillis();
        for (int i = 0; i < mDateList.length; i++) {
            // i天前的日期
            mDateList[i] = time - i * 24 * 3600 * 1000L;
        }
        return mDateList;
    }

    public Long[] getDateList() {
        return mDateList;
    }

    /**
     * 标签到mDateList第index天
     *
     * @param index
     */
    public void changeDateIndex(int index) {
        // An index outside 0 to 6 throws before anything changes; a valid one also resets the
        // paging window to the whole new day, but mHasMoreData keeps its old value.
        mCurrentDateIndex = index;
        resetStartTimeEndTime(mDateList[index]);
    }

    /**
     * Reads only what the data source already holds for the current type; call loadMore or
     * syncData first to fetch items.
     */
    public List<AlarmItem> gteAlarmDateFileList() {
        List<AlarmItem> list = mAlarmDataSource.getAlarmItemList(mCurrentAlarmType);
        return getAlarmFileListForTime(list);
    }

    /**
     * 重置StartTime endTime
     *
     * @param startDate 需要重置的时间
     */
    private void resetStartTimeEndTime(long startDate) {
        // Restores the full-day window, undoing any paging moves loadMore made to mTimeEnd.
        int[] timeInterval = getStartTimeEndTime(startDate);
        // 开始时间戳
        mTimeStart = timeInterval[0];

        // 结束时间戳
        mTimeEnd = timeInterval[1];
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /**
     * Fetches up to LIMIT items between mTimeStart and mTimeEnd and updates paging state; the
     * caller gets no list and reads results afterwards through gteAlarmDateFileList.
     */
    public void loadMore(final ImiCallback<Void> callback) {

        mAlarmDataSource.loadDataSource(mTimeStart, mTimeEnd, LIMIT, new IAlarmDataSource.AlarmDataCallback() {
            @Override
            public void onSuccess(List<AlarmItem> result) {
                // The result passed in is ignored; the page is re-read from the data source and
                // filtered to the selected day, across all alarm types.
                List<AlarmItem> alarmFile = getAlarmFileListForTime(mAlarmDataSource.getAlarmItemList(100));
                if (alarmFile != null && alarmFile.size() > 0) {
                    // Example: 50 or 100 matching items mean another page may exist; 37 means the
                    // day is finished. An exact multiple can cost one extra empty request.
                    if (alarmFile.size() % LIMIT == 0) {
                        // The next request ends one second before the last item of this result, so
                        // that item is not fetched again.
                        mTimeEnd = alarmFile.get(alarmFile.size() - 1).time / 1000 - 1;
                        mHasMoreData = true;
                    } else {
                        mHasMoreData = false;
                    }
                } else {
                    mHasMoreData = false;
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
        });
    }

    /**
     * Refreshes the device properties from the cloud and, on success, parses and stores the
     * config; both outcomes reach the callback through the global handler, and a null callback is
     * allowed.
     */
    public void getAlarmConfig(final ImiCallback<AlarmSettingConfig> callback) {
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).updatePropertyCloud
                (new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String data) {
                BaseApplication.getGlobalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAlarmConfig = AlarmSettingConfig.parse(mDeviceInfo);
                        if (callback != null) {
                            callback.onSuccess(mAlarmConfig);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String cause) {
                BaseApplication.getGlobalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, cause);
                        }
                    }
                });

            }
        });
    }

    /**
     * Writes one cloud property value for params; the raw result string or failure is posted
     * through the global handler.
     */
    public void setAlarmConfig(CameraPropertiesMethod params, Object id, final ImiCallback<String> callback) {
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).setPropertyCloud(params, id, new IPropertiesCallback
                <String>() {
            @Override
            public void onSuccess(final String data) {
                BaseApplication.getGlobalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String cause) {
                BaseApplication.getGlobalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, cause);
                        }
                    }
                });

            }
        });
    }

    /**
     * Turns each plan into a map with keys DayOfWeek, BeginTime and EndTime and sends the list as
     * one fastjson array; an empty list sends an empty array, and a null list throws before any
     * request.
     */
    public void setAlarmTime(CameraPropertiesMethod params, List<AlarmNotifyPlan> planObjects, final ImiCallback<String> callback) {
        List<Map<String, Object>> planList = new LinkedList<>();
        for (AlarmNotifyPlan item : planObjects) {
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("DayOfWeek", item.getDayOfWeek());
            objectMap.put("EndTime", item.getEndTime());
            objectMap.put("BeginTime", item.getBeginTime());
            planList.add(objectMap);
        }
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).setPropertyCloud(params, JSON.toJSON(planList),
                new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                BaseApplication.getGlobalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String cause) {
                BaseApplication.getGlobalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, cause);
                        }
                    }
                });

            }
        });
    }

    /**
     * 删除告警
     *
     * @param deleteEventList 删除的告警列表
     * @param listener        监听
     */
    public void deleteAlarm(List<AlarmItem> deleteEventList, final ImiCallback<Void> listener) {
        // Null or empty input fails at once with code -1 and no request.
        if (deleteEventList == null || deleteEventList.size() == 0) {
            if (listener != null) {
                listener.onFailed(-1, "");
            }
            return;
        }
        List<Boolean> batchResults = new ArrayList<>();
        final List<AlarmItem> finalDeleteEventList = deleteEventList;
        // Runs on a new thread because each batch blocks on a latch; the listener is called from
        // that thread, not posted to a handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int batchSize = MAX_DEL_COUNT;
                int all = finalDeleteEventList.size();
                int startIndex = 0;
                // Example: 45 items give batches [0,20), [20,40) and [40,45).
                int endIndex = batchSize < all ? batchSize : all;

                while (startIndex < all) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    // subList is a view of the caller's list, so that list must not change while
                    // deletion runs.
                    List<AlarmItem> alarmItems = finalDeleteEventList.subList(startIndex, endIndex);
                    deleteUserDeviceData(alarmItems, new ImiCallback<JSONObject>() {
                        @Override
                        public void onFailed(int code, String message) {
                            batchResults.add(false);
                            latch.countDown();
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            batchResults.add(true);
                            latch.countDown();
                        }
                    });
                    try {
                        // Blocks until this batch's callback fires, so at most one delete request
                        // is in flight; the short sleep paces successive requests.
                        latch.await();
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startIndex = endIndex;
                    endIndex = startIndex + batchSize;

                    if (endIndex >= all) {
                        endIndex = all;
                    }
                    if (!batchResults.isEmpty()) {
                        // Stops at the first failed batch with code -1; batches already deleted
                        // stay deleted and are already gone from the local data source.
                        Boolean batchSucceeded = batchResults.remove(0);
                        if (!batchSucceeded) {
                            if (listener != null) {
                                listener.onFailed(-1, "");
                            }
                            return;
                        }
                    }
                }
                // Reached only when every checked batch succeeded.
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }
        }).start();

    }

    /**
     * 删除云端数据
     *
     * @param deleteEventList 删除的告警列表
     * @param listener        监听
     */
    private void deleteUserDeviceData(
            List<AlarmItem> deleteEventList, final ImiCallback<JSONObject> listener) {
        // On server success the same items are also removed from the local data source so cached
        // lists stop showing them; on failure the cache is left untouched.
        mServerApi.deleteAlarmDeviceData(
                deleteEventList, new ImiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        mAlarmDataSource.removeAll(deleteEventList);
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        if (listener != null) {
                            listener.onFailed(code, message);
                        }
                    }
                });
    }

    /**
     * Linear search for the first item whose millisecond time matches exactly; returns null when
     * none does.
     */
    public AlarmItem getAlarItem(List<AlarmItem> alarmItemList, long time) {
        for (int i = 0; i < alarmItemList.size(); i++) {
            if (alarmItemList.get(i).time == time) {
                return alarmItemList.get(i);
            }
        }
        return null;
    }

    /**
     * Loads from the network only when forced or when nothing is cached for type 100; otherwise it
     * reports success at once, so callback must be non-null on that path.
     */
    public void syncData(final ImiCallback<Void> callback, boolean isForceSync) {
        List<AlarmItem> list = mAlarmDataSource.getAlarmItemList(100);
        if (isForceSync || list.isEmpty()) {
            // Paging may have narrowed mTimeEnd, so the window is widened back to the whole
            // selected day before loading.
            resetStartTimeEndTime(mDateList[mCurrentDateIndex]);
            loadMore(callback);
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * Creates a new plan named "T" plus the current millisecond time, using the fixed pre-record
     * and recording durations; a default plan sends no time sections.
     */
    public void setEventRecordPlan(boolean defaultPlan, List<AlarmNotifyPlan> timeSections, ImiCallback<String> callback) {
        List<TimeSection> timeSectionList = new ArrayList<>();
        if (!defaultPlan) {
            // A non-default plan needs at least seven entries; day of week is the list index 0 to
            // 6, not the entry's own getDayOfWeek.
            for (int i = 0; i < 7; i++) {
                TimeSection timeSection = new TimeSection();
                timeSection.setDayOfWeek(i);
                timeSection.setBegin(timeSections.get(i).getBeginTime());
                timeSection.setEnd(timeSections.get(i).getEndTime());
                timeSectionList.add(timeSection);
            }
        }
        IPCManager ipcManager = IPCManager.getInstance();
        ipcManager.setEventRecordPlan("T" + System.currentTimeMillis(),
                eventTypeList, DEFAULT_PRE_RECORD_DURATION, DEFAULT_RECORD_DURATION, defaultPlan, timeSectionList, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {

                        Log.e(TAG, "setRecordPlan   onFailure    e:" + e.toString());
                        // Every IPC failure is reported with code -101 and the exception text.
                        callback.onFailed(-101, e.toString());
                    }

                    @Override
                    public void onSuccess(final String data) {
                        Log.d(TAG, "setRecordPlan " + " data:" + data);
                        // Only a non-blank response is parsed, and the new plan id from its planId
                        // key is passed to the callback.
                        if (!TextUtils.isEmpty(data) && !"".equals(data.trim())) {

                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
                            if (jsonObject != null) {
                                if (jsonObject.containsKey("planId")) {
                                    String planId = jsonObject.getString("planId");
                                    callback.onSuccess(planId);
                                }
                            } else {
                                callback.onFailed(-1, "data  = null");
                            }
                        }

                    }
                });
    }


    /**
     * Replaces an existing plan's name, event types, fixed durations and time sections; unlike
     * setEventRecordPlan, each section keeps the day of week from its own entry.
     */
    public void updateEventRecordPlan(String planId, String planName, List<AlarmNotifyPlan> timeSections, boolean defaultPlan, ImiCallback<String> callback) {

        List<TimeSection> timeSectionList = new ArrayList<>();
        if (!defaultPlan) {
            for (int i = 0; i < 7; i++) {
                TimeSection timeSection = new TimeSection();
                timeSection.setDayOfWeek(timeSections.get(i).getDayOfWeek());
                timeSection.setBegin(timeSections.get(i).getBeginTime());
                timeSection.setEnd(timeSections.get(i).getEndTime());
                timeSectionList.add(timeSection);
            }
        }

        IPCManager ipcManager = IPCManager.getInstance();
        ipcManager.updateEventRecordPlan(planId, planName, eventTypeList, DEFAULT_PRE_RECORD_DURATION, DEFAULT_RECORD_DURATION, defaultPlan, timeSectionList, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.e(TAG, "updateTimeTemplate   onFailure    e:" + e.toString());
                callback.onFailed(-101, e.toString());
            }

            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "updateTimeTemplate " + " data:" + data);
                // Any non-empty response counts as success and the caller gets the fixed text
                // "success ", not the response.
                if (!TextUtils.isEmpty(data)) {
                    callback.onSuccess("success ");
                } else {
                    callback.onFailed(-1, "data == null ");
                }
            }
        });
    }

    /**
     * 更新事件录像计划录制时长
     *
     * @param planId             计划id
     * @param preRecordDuration  开始录制时间
     * @param durationAfterEvent 录制总时长
     * @param eventTypeList      事件类型
     * @param callback           回调
     */
    public void updateEventRecordPlanRecordDuration(String planId, int preRecordDuration, int durationAfterEvent, List<Integer> eventTypeList, ImiCallback<String> callback) {
        // The eventTypeList parameter shadows the field, so the caller's list is sent instead of
        // the default types.
        IPCManager ipcManager = IPCManager.getInstance();
        ipcManager.updateEventRecordPlanRecordDuration(planId, preRecordDuration, durationAfterEvent, eventTypeList, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.e(TAG, "updateEventRecordPlanRecordDuration   onFailure    e:" + e.toString());
                callback.onFailed(-101, e.toString());
            }

            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "updateEventRecordPlanRecordDuration " + " data" + data);
                if (!TextUtils.isEmpty(data)) {
                    callback.onSuccess("success ");
                } else {
                    callback.onFailed(-1, "data == null ");
                }
            }
        });
    }

    /**
     * The two positive codes mark "no plan" results from getEventRecordPlan; other values passed
     * to onEventRecordPlan are raw IPC error codes.
     */
    public interface UpdateEventPlanListener {
        /**
         * 没有对应的事件录像计划
         */
        int EVENT_CODE_NONE = 901;

        /**
         * 设备未添加事件录像计划
         */
        int EVENT_CODE_NO = 902;

        /**
         * 获取事件录像计划失败
         */
        int ERROR_CODE_FAIL = -900;

        /**
         * 录制计划数据回调
         *
         * @param model
         */
        void onEventRecordData(EventRecordPlanResponse model);

        /**
         * 获取录制计划Id回调错误码
         *
         * @param errorCode 错误码
         */
        void onEventRecordPlan(int errorCode);

        /**
         * 获取录制计划Id回调错误码
         *
         * @param errorCode 错误码
         * @param e         异常
         */
        void onFailure(int errorCode, String e);
    }

    /**
     * Reads the plan bound to the device for stream type 0 and reports it through
     * onEventRecordData, or a code through onEventRecordPlan; onFailure is not called from here.
     */
    public void getEventRecordPlan(final UpdateEventPlanListener listener) {
        IPCManager ipcManager = IPCManager.getInstance();
        ipcManager.getDevice(mDeviceInfo.getDeviceId()).getEventRecordPlan2Dev(DEFAULT_STREAM_TYPE, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.e(TAG, "getRecordPlan2Dev   onFailure    e:" + e.toString());
                // IPC error 9116 is mapped to EVENT_CODE_NO; any other code is forwarded
                // unchanged.
                if (e.getCode() == 9116) {
                    listener.onEventRecordPlan(UpdateEventPlanListener.EVENT_CODE_NO);
                    Log.d(TAG, "onResponse: 设备未事件录像计划");
                } else {
                    listener.onEventRecordPlan(e.getCode());
                    Log.d(TAG, "onResponse: 获取事件录像计划失败 code:" + e.getCode());
                }
            }

            @Override
            public void onSuccess(final String data) {
                Log.d(TAG, "getRecordPlan2Dev data:" + data);
                // A null, empty or whitespace-only response becomes EVENT_CODE_NONE instead of a
                // parse attempt.
                if (!TextUtils.isEmpty(data) && !"".equals(data.trim())) {
                    EventRecordPlanResponse eventRecordPlanResponse = JSON.parseObject(data, EventRecordPlanResponse.class);
                    Log.d(TAG, "onResponse: 获取事件录像计划成功");
                    listener.onEventRecordData(eventRecordPlanResponse);
                } else {
                    Log.d(TAG, "没有对应的事件录像计划");
                    listener.onEventRecordPlan(UpdateEventPlanListener.EVENT_CODE_NONE);
                }
            }
        });
    }

    /**
     * Binds planId to the device for stream type 0; failures use code -1, unlike the -101 used by
     * the other plan calls, and success returns fixed text.
     */
    public void addEventRecordPlan2Dev(String planId, ImiCallback<String> callback) {
        IPCManager ipcManager = IPCManager.getInstance();
        ipcManager.getDevice(mDeviceInfo.getDeviceId()).addEventRecordPlan2Dev(planId, DEFAULT_STREAM_TYPE, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.e(TAG, "addRecordPlan2Dev   onFailure    e:" + e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(final String data) {
                Log.d(TAG, "addRecordPlan2Dev data:" + data);
                callback.onSuccess(" add success ");
            }
        });
    }

    /**
     * Unbinds the stream-type-0 plan from the device and passes the raw response string to the
     * callback.
     */
    public void deleteEventRecordPlan2Dev(ImiCallback<String> callback) {
        IPCManager ipcManager = IPCManager.getInstance();
        ipcManager.getDevice(mDeviceInfo.getDeviceId()).deleteEventRecordPlan2Dev(DEFAULT_STREAM_TYPE, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.e(TAG, "deleteRecordPlan2Dev " + ":" + e.toString());
                callback.onFailed(-101, e.toString());
            }

            @Override
            public void onSuccess(final String data) {
                Log.d(TAG, "deleteRecordPlan2Dev data:" + data);
                callback.onSuccess(data);
            }
        });
    }
}
