/*
 * Fetches a camera device's event pictures for one local calendar day from a server API and turns
 * them into EventPictureInfo items with local-time timestamps. The items are kept in a shared
 * CopyOnWriteArrayList that UI code reads and filters by event type. syncLocalData pages through
 * events on a pool thread, blocking on a CountDownLatch after each request, and keeps appending
 * pages until more than LIMIT_LEANTH new items arrive or nextValid is false. mPageStart and
 * mLastListSize carry this paging state from one call to the next. syncLocalPicData replaces the
 * list from a single picture-file query. deleteList sends event ids, polls mIsOver until the
 * callback or a timeout, and then reports through AsyncTask's onPostExecute on the main thread.
 */
package com.melvenex.cameralib.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.model.DeviceInfo;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.alibaba.ui.housekeeping.AlHouseKeepingActivity;
import com.melvenex.cameralib.alibaba.ui.housekeeping.EventPictureInfo;
import com.melvenex.cameralib.device.ICameraServerMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

public class EventPictureInfoManager extends BaseFileLoadManager {
    public static final String DATA_LOAD_MORE = "load_more";
    public static final String DATA_LOAD_REFRESH = "load_refresh";
    /**
     * Loop flag for syncLocalData's paging loop; the request callbacks set it false to stop once
     * the current page is handled.
     */
    boolean isRunning;
    /**
     * Recreated for every page request: the worker awaits it and the callback counts it down, so
     * only one page request is outstanding at a time.
     */
    CountDownLatch mCountDownLatch;
    private ICameraServerMessage mServerApi;
    /**
     * Day whose start and end bound every query; if it is null at sync time, today is used and
     * stored here.
     */
    private LocalDate mlocalDate;
    private int mCurSelectType = 0;
    /**
     * Copy-on-write so the UI can iterate while the pool thread clears or appends pages.
     */
    List<EventPictureInfo> mEventInfoItemList = new CopyOnWriteArrayList<>();
    /**
     * Completion flag that deleteList's worker polls; set by the delete callback or by the timeout
     * branch.
     */
    private boolean mIsOver = false;
    /**
     * Upper bound in milliseconds for deleteList's polling loop.
     */
    private final int MAX_WAIT_TIME = 30000;
    private int mSyncTime = 0;
    /**
     * Selects the fileName marker stored on each parsed item: empty when false, a non-empty marker
     * when true.
     */
    private boolean mShowVideoIcon = false;
    /**
     * Zero-based page index sent to getEventPageLst; a refresh resets it to 0, and it advances
     * after every page whose nextValid is true.
     */
    int mPageStart = 0;
    boolean mNextValid = false;
    /**
     * List size when a load-more call starts; that call stops once the list has grown by more than
     * LIMIT_LEANTH beyond it.
     */
    int mLastListSize = 0;
    int LIMIT_LEANTH = 30;
    /**
     * deletenum receives the count from the last delete callback; DELETE_OFFSET is passed
     * unchanged to deleteAllDevPictureFileByID.
     */
    private int deletenum = 0, DELETE_OFFSET = 100;

    public EventPictureInfoManager(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String changedBroadcastAction() {
        return "com.mijia.camera.LocalFileManager";
    }

    @Override
    public void doSyncData() {

    }

    @Override
    public void doSyncData(ImiCallback<Void> cb) {

    }

    /**
     * Parses the picture file list; entries without picture or thumbnail URL are skipped.
     *
     * @param fileList
     * @return
     */
    final List<EventPictureInfo> doHandDevPictureFileAllData(JSONArray fileList) {
        List<EventPictureInfo> pictures = new ArrayList<>();
        // Walks the array from the end; together with the reverse before returning, valid entries
        // keep the server's order.
        for (int i = fileList.length() - 1; i >= 0; i--) {
            JSONObject json = fileList.optJSONObject(i);
            EventPictureInfo eventPictureInfo = new EventPictureInfo();
            eventPictureInfo.iotId = json.optString("iotId");
            eventPictureInfo.pictureId = json.optString("pictureId");
            eventPictureInfo.pictureUrl = json.optString("pictureUrl");
            eventPictureInfo.thumbUrl = json.optString("thumbUrl");
            eventPictureInfo.eventType = json.optInt("eventType");
            eventPictureInfo.pictureTime = json.optString("pictureTime");
            eventPictureInfo.pictureTimeUTC = json.optString("pictureTimeUTC");

            TimeZone originTimeZone = TimeZone.getDefault();// 获取当前时区
            // pictureTime is overwritten with pictureTimeUTC rendered in the device's default
            // zone, e.g. 10:00:00 UTC becomes 18:00:00 at UTC+8; if parsing fails the server's
            // pictureTime is kept.
            try {
                SimpleDateFormat localFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date pictureDate = parseUTCText(eventPictureInfo.pictureTimeUTC);
                localFormat.setTimeZone(originTimeZone);
                String outDate = localFormat.format(pictureDate);
                eventPictureInfo.pictureTime = outDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Entries lacking either URL are logged and dropped, so the result can be shorter than
            // the input.
            if (!TextUtils.isEmpty(eventPictureInfo.thumbUrl)
                    && !TextUtils.isEmpty(eventPictureInfo.pictureUrl)) {
                if (!mShowVideoIcon) {
                    eventPictureInfo.fileName = "";
                } else {
                    eventPictureInfo.fileName = "containsVideo";
                }

                pictures.add(eventPictureInfo);
            } else {
                Ilog.e("EventPictureInfoManager",
                        "thumbUrl||  pictureID pictureUrl null   pictureId = " + eventPictureInfo.pictureId);
            }
        }
        Collections.reverse(pictures);
        return pictures;
    }


    /**
     * Parses the eventList of an event page; entries without picture or thumbnail URL are skipped.
     *
     * @param fileList
     * @return
     */
    final List<EventPictureInfo> doHandleEventPictureList(JSONArray fileList) {
        List<EventPictureInfo> pictures = new ArrayList<>();
        for (int i = fileList.length() - 1; i >= 0; i--) {
            JSONObject json = fileList.optJSONObject(i);
            EventPictureInfo eventPictureInfo = new EventPictureInfo();
            // iotId comes from this manager's device, not from the entry.
            eventPictureInfo.iotId = mDeviceInfo.getDeviceId();
            eventPictureInfo.pictureId = json.optString("eventPicId");
            eventPictureInfo.pictureTime = json.optString("eventTime");
            eventPictureInfo.pictureUrl = json.optString("eventPicUrl");
            eventPictureInfo.thumbUrl = json.optString("eventPicThumbUrl");
            eventPictureInfo.pictureTimeUTC = json.optString("eventTimeUTC");
            eventPictureInfo.eventId = json.optString("eventId");

            TimeZone originTimeZone = TimeZone.getDefault();// 获取当前时区
            try {
                SimpleDateFormat localFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date pictureDate = parseUTCText(eventPictureInfo.pictureTimeUTC);
                localFormat.setTimeZone(originTimeZone);
                String outDate = localFormat.format(pictureDate);
                eventPictureInfo.pictureTime = outDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(eventPictureInfo.thumbUrl)
                    && !TextUtils.isEmpty(eventPictureInfo.pictureUrl)) {
                if (!mShowVideoIcon) {
                    eventPictureInfo.fileName = "";
                } else {
                    eventPictureInfo.fileName = "test";
                }

                // eventType is read from the entry; when intelligentTypeList is exactly "3" it is
                // forced to 3, and any other non-empty value leaves the read value.
                eventPictureInfo.eventType = json.optInt("eventType");
                eventPictureInfo.eventTypeName = json.optString("intelligentTypeList");
                if (TextUtils.isEmpty(eventPictureInfo.eventTypeName)) {  //为空，采用原来的eventType值
                    eventPictureInfo.eventType = json.optInt("eventType");
                } else {
                    if (eventPictureInfo.eventTypeName.equals(String.valueOf(3))) {
                        eventPictureInfo.eventType = 3;
                    }
                }
                pictures.add(eventPictureInfo);
            } else {
                Ilog.e("EventPictureInfoManager",
                        "thumbUrl||  pictureID pictureUrl null   pictureId = " + eventPictureInfo.pictureId);
            }
        }
        Collections.reverse(pictures);
        return pictures;
    }

    /**
     * @param date
     * @return long[0]:startTime millisecond;
     * long[1]:endTime millisecond;
     */
    private long[] getLocalDateStartTime(LocalDate date) {
        // LocalTime.MIN/MAX give 00:00 and 23:59:59.999999999 in the system zone; toEpochMilli
        // drops the sub-millisecond part, so on a 24-hour day end = start + 86,399,999.
        LocalDateTime start = LocalDateTime.of(date, LocalTime.MIN);
        LocalDateTime end = LocalDateTime.of(date, LocalTime.MAX);
        return new long[]{start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()};
    }


    // Normalizes the fractional seconds to three digits (or adds ".000") before parsing
    private Date parseUTCText(String originDate) throws ParseException {
        SimpleDateFormat simpleDateTimer = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateTimer.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The input is expected to end in 'Z', since both branches drop or replace the last
        // character.
        if (originDate.indexOf(".") > -1) {
            String before = originDate.substring(0, originDate.indexOf("."));
            String fractionPart = originDate.substring(originDate.indexOf("."));
            // fractionPart includes the dot and the 'Z', so length 5 means exactly three fraction digits;
            // longer fractions are cut to three.
            if (fractionPart.length() >= 5) {
                String fill = fractionPart.substring(0, 4);
                originDate = before + fill + "Z";
            } else {
                // Short fractions are right-padded, e.g. ".5Z" (length 3) gets 2 zeros and becomes
                // ".500Z"; ".12Z" becomes ".120Z".
                int missingDigits = 5 - fractionPart.length();
                String fill = "" + fractionPart.substring(0, fractionPart.length() - 1);
                for (int i = 0; i < missingDigits; i++) {
                    fill += "0";
                }
                originDate = before + fill + "Z";
            }
        } else {
            // Without a fraction, e.g. "...:05Z", the trailing 'Z' is replaced by ".000Z".
            String before = originDate.substring(0, originDate.length() - 1);
            String fill = ".000Z";
            originDate = before + fill;
        }
        return simpleDateTimer.parse(originDate);
    }


    /**
     * Loads the event pictures of the selected day page by page until enough new items
     * were collected or no further page exists.
     *
     * @param loadType
     * @param eventType
     * @param callback
     */
    public void syncLocalData(String loadType, int eventType, ImiCallback<Void> callback) {
        // The API object is created lazily and then shared by the sync and delete methods.
        if (mServerApi == null) {
            mServerApi = new ALCameraServerMessage();
        }
        // Runs on the shared pool because the loop below blocks on the latch for each page.
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            int queryType = eventType;
            if (mlocalDate == null) {
                mlocalDate = LocalDate.now();
            }
            // Load-more uses the current size as the growth baseline and continues from
            // mPageStart; refresh restarts at page 0 with baseline 0.
            if (!DATA_LOAD_REFRESH.equals(loadType)) { //分页
                mLastListSize = mEventInfoItemList.size();
            } else {
                mPageStart = 0;
                mLastListSize = 0;
            }
            // TYPE_ALL is sent to the server as type 0.
            if (queryType == AlHouseKeepingActivity.TYPE_ALL) {
                queryType = 0;
            }
            long[] timeTemp = getLocalDateStartTime(mlocalDate);
            Ilog.d("EventPictureInfoManager", "getAlarmDeviceDataAll  0 : " + timeTemp[0] + " localDateStartTime[1] " + timeTemp[1]);

            Ilog.d("EventPictureInfoManager", "getAlarmDeviceDataAll  localDateStartTime[0]: " + timeTemp[0] + " localDateStartTime[1] " + timeTemp[1]);
            TimeUtils.millis2String(timeTemp[0], "yyyy/MM/dd");
            isRunning = true;

            while (isRunning) {
                mCountDownLatch = new CountDownLatch(1);
                // Requests one page of up to 100 events for the day's millisecond range; the
                // callbacks decide whether the loop repeats.
                mServerApi.getEventPageLst(queryType, timeTemp[0], mDeviceInfo.getDeviceId(), timeTemp[1], mPageStart, 100, new ImiCallback<JSONObject>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        // On failure the latch is released, the loop is stopped and the server
                        // code and message are wrapped in error -12.
                        mCountDownLatch.countDown();
                        isRunning = false;
                        callback.onFailed(-12, "error=" + code + ",errorInfo=" + msg);
                        Ilog.d("EventPictureInfoManager", "getDevPictureFileAll onFailed");

                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            JSONArray fileList = data.getJSONArray("eventList");
                            mNextValid = data.getBoolean("nextValid");
                            List<EventPictureInfo> tempCloudFileContainer = null;
                            tempCloudFileContainer = doHandleEventPictureList(fileList);
                            // Page 0 replaces the shared list; later pages append to it.
                            if (mPageStart == 0) {   //刷新恢复第一页，
                                setmEventInfoItemList(tempCloudFileContainer);
                            } else {   //分页 续加
                                mEventInfoItemList.addAll(tempCloudFileContainer);
                            }

                            if (mNextValid) {  //后面还有数据
                                // Example: with baseline 40, pages keep loading while the list
                                // holds 70 or fewer items; the page that takes it to 71 or more
                                // ends the call.
                                if (mEventInfoItemList.size() > mLastListSize + LIMIT_LEANTH) { //新增超过30条,完成此次请求，返回给UI层
                                    isRunning = false;
                                }
                            } else { //后面没数据，强制退出循环
                                isRunning = false;
                            }
                            // The latch is counted down in finally, after the page counter has moved.
                            if (!isRunning) {//结束循环，回到UI层
                                // The caller hears back only once, when the loop ends;
                                // intermediate pages update the list silently.
                                callback.onSuccess(null);
                                Ilog.d("EventPictureInfoManager", "getDevPictureFileAll onSuccess");
                            }
                        } catch (JSONException e) { //解析数据错误
                            // Malformed JSON, such as a missing eventList or nextValid, stops the
                            // loop with error -31.
                            isRunning = false;
                            callback.onFailed(-31, "JSONException e=" + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // nextValid控制还有没有后续页。
                            if (mNextValid) {
                                // Advancing here means the next loop pass, or the next load-more
                                // call, asks for the following page; when nextValid is false the
                                // index stays put.
                                mPageStart++;
                            }
                            mCountDownLatch.countDown();

                        }
                    }
                });

                try {
                    // An interrupt is only logged, and the loop goes on to re-check isRunning.
                    mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("EventPictureInfoManager", "getAlarmDeviceDataAll: " + e.toString());
                }

            }

        });
    }


    /**
     * Replaces the shared list with all picture files of the selected day from one
     * getDevPictureFileAll request; on failure the list is emptied and -3 "time out" is reported
     * whatever the server's code was.
     */
    public void syncLocalPicData(ImiCallback<Void> callback) {
        if (mServerApi == null) {
            mServerApi = new ALCameraServerMessage();
        }
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            if (mlocalDate == null) {
                mlocalDate = LocalDate.now();
            }
            long timeTemp[] = getLocalDateStartTime(mlocalDate);

            Ilog.d("EventPictureInfoManager", "getAlarmDeviceDataAll  startTime : " + timeTemp[0] + "  endTime " + timeTemp[1]);
            mServerApi.getDevPictureFileAll(mDeviceInfo.getDeviceId(), timeTemp[0], timeTemp[1], 0, 0, new ImiCallback<JSONArray>() {
                @Override
                public void onFailed(int code, String msg) {
                    setmEventInfoItemList(null);
                    Ilog.d("EventPictureInfoManager", "getDevPictureFileAll onFailed");
                    callback.onFailed(-3, "time out");
                }

                @Override
                public void onSuccess(JSONArray fileList) {
                    Ilog.d("EventPictureInfoManager", "getDevPictureFileAll onSuccess " + fileList.toString());
                    List<EventPictureInfo> tempCloudFileContainer = doHandDevPictureFileAllData(fileList);
                    setmEventInfoItemList(tempCloudFileContainer);
                    callback.onSuccess(null);
                }
            });
        });
    }


    /**
     * TYPE_ALL returns the live shared list itself; any other type returns a new list of items
     * whose eventType matches exactly, in list order.
     */
    public List<EventPictureInfo> getEventInfoItemList(int eventType) {

        List<EventPictureInfo> allItems = getmEventInfoItemList();
        if (eventType == AlHouseKeepingActivity.TYPE_ALL) {
            return allItems;
        }

        List<EventPictureInfo> filteredItems = new ArrayList<>();
        int listSize = allItems.size();
        for (int i = 0; i < listSize; i++) {
            EventPictureInfo eventPictureInfo = allItems.get(i);
            Log.d("EventPictureInfoManager", "getEventInfoItemList eventType : " + eventPictureInfo.eventType + " alarmType " + eventType);
            if (eventPictureInfo.eventType == eventType) {
                filteredItems.add(eventPictureInfo);
                Log.d("EventPictureInfoManager", "getEventInfoItemList add : ");
            }
        }
        return filteredItems;
    }

    public boolean IsNextValid() {
        // Reflects the nextValid flag of the most recently handled page.
        return mNextValid;
    }

    /**
     * Sends the eventId of each given item in one delete request, then waits on a background
     * thread for the outcome.
     */
    public void deleteList(List<EventPictureInfo> items, ImiCallback<Void> callback) {
        if (mServerApi == null) {
            mServerApi = new ALCameraServerMessage();
        }
        new AsyncTask<Void, Void, Integer>() {
            volatile boolean failed;
            volatile int failCode;
            volatile String failMsg;

            @Override
            protected Integer doInBackground(Void... voids) {

                List<String> deleteEventIds = new ArrayList<>();
                // Reset so an earlier count isn't returned if this request fails or times out.
                deletenum = 0;
                for (int i = 0; i < items.size(); i++) {
                    deleteEventIds.add(items.get(i).eventId);
                }
                // Cleared before the request so a true value left by an earlier delete cannot end
                // the wait at once.
                mIsOver = false;

                mServerApi.deleteAllDevPictureFileByID(mDeviceInfo.getDeviceId(), DELETE_OFFSET, deleteEventIds, new ImiCallback<Integer>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        failCode = code;
                        failMsg = msg;
                        failed = true;
                        mIsOver = true;
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        // The count from the server is returned by doInBackground and logged in
                        // onPostExecute.
                        deletenum = data;
                        mIsOver = true;
                    }
                });

                // wait for the delete callback, at most MAX_WAIT_TIME ms
                int timeDelta = 0;
                // Polls every 100 ms and gives up after more than MAX_WAIT_TIME ms; a timeout or
                // failure is reported to the caller as a failure.
                do {
                    try {
                        Thread.sleep(100);
                        timeDelta += 100;


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Example: after 301 sleeps timeDelta is 30,100 > 30,000, so the wait ends as
                    // a failure after roughly 30.1 seconds.
                    if (timeDelta > MAX_WAIT_TIME && !mIsOver) {
                        failCode = -3;
                        failMsg = "time out";
                        failed = true;
                        mIsOver = true;
                    }
                } while (!mIsOver);

                return deletenum;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                deletenum = result;
                Ilog.d("EventPictureInfoManager", "deleteList() deletenum= " + deletenum);
                // The failed flag, set by the callback or the timeout, decides which callback
                // method runs on the main thread.
                if (failed) {
                    callback.onFailed(failCode, failMsg);
                } else {
                    callback.onSuccess(null);
                }
            }
        }.execute((Void) null);


    }

    public List<EventPictureInfo> getmEventInfoItemList() {
        return mEventInfoItemList;
    }

    /**
     * Keeps the same list instance by clearing it and adding the new items, so references obtained
     * earlier stay current; a null argument just empties the list.
     */
    public void setmEventInfoItemList(List<EventPictureInfo> mEventInfoItemList) {
        if (this.mEventInfoItemList == null) {
            this.mEventInfoItemList = mEventInfoItemList;
        } else {
            this.mEventInfoItemList.clear();
            if (mEventInfoItemList != null) {
                this.mEventInfoItemList.addAll(mEventInfoItemList);
            }
        }

    }

    public boolean getmIsOver() {
        return mIsOver;
    }

    /**
     * Lets callers clear or set the completion flag that deleteList polls.
     */
    public void setmIsOver(boolean mIsOver) {
        this.mIsOver = mIsOver;
    }


    public boolean ismShowVideoIcon() {
        return mShowVideoIcon;
    }

    public void setmShowVideoIcon(boolean mShowVideoIcon) {
        this.mShowVideoIcon = mShowVideoIcon;
    }


    public void setCurSelectType(int selectType) {
        mCurSelectType = selectType;
    }

    /**
     * Used by the next sync call; null falls back to today.
     */
    public void setLocalDate(LocalDate date) {
        mlocalDate = date;
    }
}
