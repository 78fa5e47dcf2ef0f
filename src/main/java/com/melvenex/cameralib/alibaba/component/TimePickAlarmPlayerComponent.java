/*
 * Loads one day of a camera's recordings and alarm events from the server, turns the JSON records
 * into TimeItem spans on a date-pick timeline, and plays the span under the cursor.
 * loadDayTimeItems starts two loads at once: a paged event query on a pool thread, and a single
 * full-day query whose callback releases a latch that the pool thread waits on, so the event list
 * is only built after the day list has arrived or failed. Day items are added on the handler
 * thread, drawn, and the current one is played through doPlayTimeTime, which publishes its start
 * and end seconds and calls startPlayer; when a video completes, playback moves to the next span.
 * Timeline drags seek inside the current item or jump to another item, a delete button removes
 * every listed file, and a month query marks calendar days that have recordings.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.handle.ILifeCycle;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.videoviewImpl.CommVideoView;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

/**
 * 阿里的日历播放和时间轴，主要为了获取时间轴的数据
 */
public class TimePickAlarmPlayerComponent extends BaseTimePickComponent {

    //最大获取数量
    private final int PAGE_SIZE = 100;
    //当前发页码 第一页
    private int pageStart = 0;
    /**
     * Length of the most recently received page; only used to compare against PAGE_SIZE.
     */
    private int arrayLength = 20;

    /**
     * Event items built from the paged event query; replaced after each day load and redrawn by
     * refreshTimeLine.
     */
    private List<TimeItem> eventTimeList = new ArrayList<>();
    /**
     * Per-page latch: the pool thread creates one with count 1, issues a request and blocks until
     * that request's callback counts it down.
     */
    private CountDownLatch mCountDownLatch;//用于获取报警时间
    /**
     * Latch for the current day's full-day query; getEventAlarmData copies it when called, so a
     * newer load that replaces this field does not change which latch an earlier task waits on.
     */
    private CountDownLatch mDayListLatch;
    /**
     * Set true when a day load starts and false when its full-day query returns; in this class it
     * is only read for logging.
     */
    final AtomicBoolean loadingFlag = new AtomicBoolean(true);
    /**
     * Held for a whole event load so two loads never page into the shared jsonArray and pageStart
     * at the same time.
     */
    private final Object mEventLoadLock = new Object();

    /**
     * Sent as the first argument of the full-day query and chooses which parser handles its
     * result.
     */
    private int mDefaultFlag;
    private ImageView mDelBtn;
    private ICameraServerMessage mServerApi;
    private TextView mSpace;
    /**
     * Accumulates all pages of the current event load before they are parsed.
     */
    private JSONArray jsonArray;

    /**
     * Snapshot of the record types allowed at construction, compared against allowedRecordTypes in
     * isSdCardSource.
     */
    private final List<Integer> initCurAlarmType;


    public static final int PLAY_FILE_ID_VIDEO = 200001;
    /**
     * Item last handed to startPlayer; setPlayTime checks it to decide between a seek and a switch
     * to another item.
     */
    private TimeItem curTimeItem;
    public static final int MAX_REQ_IMAGE_SIZE = 100;

    public TimePickAlarmPlayerComponent(DeviceInfo deviceInfo, TimeLineWithDatePickViewAL timeLineWithDatePickView, int defaultFlag) {
        super(deviceInfo, timeLineWithDatePickView);
        mDefaultFlag = defaultFlag;
        mServerApi = new ALCameraServerMessage();

        // Starts with the scroll view hidden and the spacer and delete button shown, matching the
        // portrait layout that onReceiverData restores.
        this.timeLineWithDatePickView.setScrollViewVisibility(View.GONE);

        mSpace = this.timeLineWithDatePickView.findViewById(R.id.ex_space);
        mDelBtn = this.timeLineWithDatePickView.findViewById(R.id.btn_delete);

        mSpace.setVisibility(View.VISIBLE);
        mDelBtn.setVisibility(View.VISIBLE);
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });

        // Replaces the inherited allowed record types with these five codes and copies them into
        // initCurAlarmType, which fixes the full set for later comparison.
        allowedRecordTypes.clear();
        allowedRecordTypes.add(11);
        allowedRecordTypes.add(1);
        allowedRecordTypes.add(3);
        allowedRecordTypes.add(0);
        allowedRecordTypes.add(10);
        initCurAlarmType = new ArrayList<>(allowedRecordTypes);
    }


    /**
     * Event records become fixed 30-second spans from the UTC event time: an event at t ms gives
     * TimeItem(t, t + 30000).
     */
    private List<TimeItem> doHandleResultList(JSONArray jsonArray) {
        List<TimeItem> timeItemList = new ArrayList<>();
        try {
            //从后往前处理 时间按照 从小到大排序
            for (int index = jsonArray.length() - 1; index >= 0; index--) {
                JSONObject item = jsonArray.optJSONObject(index);
                String eventDesc = item.optString("eventDesc");
                final String eventTimeUTC = item.optString("eventTimeUTC");
                final String eventData = item.optString("eventData");
                final String eventTime = item.optString("eventTime");
                long currentTimeMillions = TimeUtils.string2Millis(eventTime);
                final Date date = TimeUtils.parseUTCText(eventTimeUTC);
                long timeMilliseconds = date.getTime();
                TimeItem timeItem = new TimeItem(timeMilliseconds, 30000L + timeMilliseconds);

                timeItem.eventId = item.optString("eventId");
                timeItem.eventPicId = item.optString("eventPicId");
                // eventType is the default; an intelligentTypeList of exactly "3" overrides it
                // with type 3, and any other non-empty value keeps eventType.
                timeItem.recordType = item.optInt("eventType");

                String extendInfo = item.optString("intelligentTypeList");//智能类型

                if (TextUtils.isEmpty(extendInfo)) {
                    timeItem.recordType = item.optInt("eventType");
                } else if (extendInfo.equals(String.valueOf(3))) {
                    timeItem.recordType = 3;
                }
                timeItemList.add(timeItem);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return timeItemList;
    }


    //获取数据
    private void getEventAlarmData(long[] timeArray) {
        // Captured before the task is queued, so the wait below uses the latch of the load that
        // started this task.
        final CountDownLatch dayListLatch = mDayListLatch;
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mEventLoadLock) {
                //每次使用之前 进行重置一下
                pageStart = 0;
                // Paging state lives in fields, so it must be reset here or a second load would
                // continue from the previous day's last page.
                arrayLength = 20;
                jsonArray = new JSONArray();

                final AtomicBoolean hasMore = new AtomicBoolean(true);
                // Paging stops on a failed request, an empty page, or a page shorter than
                // PAGE_SIZE. Example: 250 events arrive as pages of 100, 100 and 50, and the 50
                // ends the loop with pageStart = 3; exactly 200 events need a third, empty request
                // to stop.
                while (hasMore.get()) {
                    mCountDownLatch = null;
                    // A new latch per page, because a CountDownLatch cannot be reset once it
                    // reaches zero.
                    mCountDownLatch = new CountDownLatch(1);
                    mServerApi.getAlarmDeviceData("0", "", timeArray[0], deviceInfo.getDeviceId(), timeArray[1], pageStart, PAGE_SIZE, new ImiCallback<JSONArray>() {
                        @Override
                        public void onFailed(int errorCode, String errorInfo) {
                            pageStart += 1;
                            hasMore.set(false);
                            mCountDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            if (jsonArray == null || jsonArray.length() == 0) {
                                hasMore.set(false);
                                mCountDownLatch.countDown();
                            } else {
                                pageStart += 1;
                                // Appends this page into the shared jsonArray field; the parameter
                                // of the same name is only the current page.
                                ALCameraServerMessage.joinJSONArray(TimePickAlarmPlayerComponent.this.jsonArray, jsonArray);
                                arrayLength = jsonArray.length();
                                if (arrayLength < PAGE_SIZE) {
                                    hasMore.set(false);
                                }
                                mCountDownLatch.countDown();
                            }
                        }
                    });
                    try {
                        // Blocks the pool thread until this page's callback fires; an interrupt is
                        // logged and the loop goes on with whatever hasMore holds.
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "getAlarmDeviceDataAll: " + e.toString());
                    }
                }

                //onSuccess中是异步处理的 所以需要等待  等待之后再处理业务逻辑 防止数据错乱
                Log.d(TAG, "onFailed:mCountDownLatch handleWait.get()" + loadingFlag.get());
                // Waits for the full-day query so its items are in place before the event list is
                // drawn; if it has already returned, the count is 0 and there is no wait.
                if (dayListLatch.getCount() != 0L) {
                    try {
                        dayListLatch.await();
                        Log.d(TAG, "onFailed:mCountDownLatch handleWait.wait()" + loadingFlag.get());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // FLAG_EVENT makes the two-argument parser delegate to the 30-second event parser.
                eventTimeList = doHandleResultList(jsonArray, ICameraServerMessage.FLAG_EVENT);
                if (eventTimeList.isEmpty()) {
                    return;
                }
                TimeItem timeItem = eventTimeList.get(eventTimeList.size() - 1);
                Log.d(TAG, "onSuccess" + " pageStart: " + pageStart + " getStartTime " + timeItem.getStartTime() + "  getEndTime  " + (timeItem.getEndTime()));

                //更新时间轴
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No day items means nothing is drawn from events either.
                        if (getTimeItemList().isEmpty()) {
                            Log.d(TAG, "run: empty");
                            return;
                        }
                        final List<TimeItem> timeItems = filterByRecordType(eventTimeList);
                        timeLineWithDatePickView.updateTimeListUI(timeItems);
                    }
                });
                }
            }
        });
    }


    //获取 报警 和 信息之间的时间
    @Override
    protected void loadDayTimeItems(LocalDate localDate) {

        // mCurLocalDate is also used to reload the same day after a failed delete.
        mCurLocalDate = localDate;
        timeLineWithDatePickView.setCurrentTimeItem(localDate);

        long[] timeArray = getLocalDateStartTime(localDate);
        Log.d("shd ", "getAlarmDeviceDataAll  0 : " + timeArray[0] + " localDateStartTime[1] " + timeArray[1]);

        // The date is already stored on the timeline before this check, but without a context no
        // request is made.
        if (context == null) {
            return;
        }

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            String dayText = TimeUtils.millis2String(timeArray[0], context.getResources().getString(R.string.date_format_yyyy_mm_dd));
            calendarButton.setText(dayText);
        }
        // Cleared before the new requests start, so onAlarmListLoaded adds only this day's items.
        getTimeItemList().clear();

        // A fresh latch per day load; one of the two callbacks below always counts it down, so the
        // event task never waits forever on a returned request.
        final CountDownLatch dayListLatch = new CountDownLatch(1);
        mDayListLatch = dayListLatch;
        loadingFlag.set(true);
        // Started before the full-day query so event paging runs in parallel and only waits at the
        // end.
        getEventAlarmData(timeArray);
        mServerApi.getAlarmDeviceDataAll(mDefaultFlag, "0", timeArray[0], deviceInfo.getDeviceId(), timeArray[1], new ImiCallback<JSONArray>() {
            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Log.d(TAG, " getAlarmDeviceDataAll -> onFailed: errorInfo " + errorInfo);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("arg1", ALErrorComponent.ERROR_NO_RETRY);
                sendShareData("error_cover", CoverValue.CHANGE_ERROR_INFO, bundle);
                Log.d(TAG, "onFailed:mCountDownLatch " + mDayListLatch);

                loadingFlag.set(false);//更新
                dayListLatch.countDown();
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                Log.d(TAG, " getAlarmDeviceDataAll  onSuccess: " + jsonArray);
                // mDefaultFlag picks the parser: FLAG_EVENT gives 30-second event spans, any other
                // value gives begin/end recording spans.
                List<TimeItem> timeItemList = doHandleResultList(jsonArray, mDefaultFlag);
                //获取播放列表
                onAlarmListLoaded(timeItemList);

                Log.d(TAG, "onFailed:mCountDownLatch " + mDayListLatch);

                loadingFlag.set(false);//更新
                dayListLatch.countDown();
            }
        });
    }


    /**
     * Range runs from LocalTime.MIN to LocalTime.MAX in the device's time zone; toEpochMilli
     * truncates the final nanoseconds, so a day covers 00:00:00.000 through 23:59:59.999 local
     * time.
     */
    private long[] getLocalDateStartTime(LocalDate localTime) {//获取 local 从早上到晚上的毫秒数 一个 long 数组
        LocalDateTime startDay = LocalDateTime.of(localTime, LocalTime.MIN);
        LocalDateTime endDay = LocalDateTime.of(localTime, LocalTime.MAX);

        long startTime = startDay.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long endTime = endDay.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        return new long[]{startTime, endTime};
    }

    private void reqParserImage(final JSONArray jsonArray) {
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            private CountDownLatch mCountDownLatch;

            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    final String eventPicId = jsonObject.optString("eventPicId");
                    list.add(eventPicId);
                }
                int size = list.size();
                int end = MAX_REQ_IMAGE_SIZE < size ? MAX_REQ_IMAGE_SIZE : size;
                int start = 0;
                while (start < size) {
                    mCountDownLatch = new CountDownLatch(1);
                    List<String> batchIds = list.subList(start, end);
                    IPCManager.getInstance().getDevice(deviceInfo.getDeviceId()).getDevPictureFileById(batchIds, 0, new ILRequestCallback() {
                        @Override
                        public void onFailed(ILException e) {
                            mCountDownLatch.countDown();
                            Bundle bundle = BundlePool.obtain();
                            bundle.putInt("arg1", ALErrorComponent.ERROR_NO_RETRY);
                            sendShareData("error_cover", CoverValue.CHANGE_ERROR_INFO, bundle);
                        }

                        @Override
                        public void onSuccess(String s) {
                            mCountDownLatch.countDown();
                            com.alibaba.fastjson.JSONArray pictureList = JSON.parseObject(s).getJSONArray("pictureList");
                            for (int i = 0; pictureList != null && i < pictureList.size(); i++) {
                                com.alibaba.fastjson.JSONObject jsonObject = pictureList.getJSONObject(i);
                                String pictureId = jsonObject.getString("pictureId");
                                String thumbUrl = jsonObject.getString("thumbUrl");
                                imageMap.put(pictureId, thumbUrl);
                            }
                            Bundle bundle = BundlePool.obtain();
                            doReceiverEvent(TIME_IMAGE_LIST, bundle);
                        }
                    });
                    try {
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int nextStart = end;
                    end += MAX_REQ_IMAGE_SIZE;
                    end = end < size ? end : size;
                    start = nextStart;
                }
            }
        });
    }

    /**
     * The item's eventId is passed as the file id to play; localOffset is in milliseconds from the
     * item's start.
     */
    private void startPlayer(TimeItem timeItem, int localOffset) {
        Log.d(TAG, "onSuccess: mCurStartTime " + timeItem.startTime + " mCurEndTime  " + timeItem.endTime + " offset " + localOffset);

        String videoPlayUrl = timeItem.eventId;
        curTimeItem = timeItem;
        Log.d(TAG, "startPlayer eventID : " + videoPlayUrl + " fileName " + timeItem.fileName);

        // Stops any current video first so the new data source does not replace a playing stream.
        stopVideo();

        Bundle bundle = BundlePool.obtain();
        bundle.putString("bundle_key_file_id", videoPlayUrl);
        bundle.putString("bundle_key_file_name", timeItem.fileName);
        bundle.putInt("bundle_key_offset_time", localOffset);

        Bundle eventBundle = BundlePool.obtain();
        eventBundle.putParcelable("arg1", timeItem);
        // Announces the item about to play before the player is prepared.
        doReceiverEvent(PLAY_FILE_ID, eventBundle);

        player.setDataSource(bundle);
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepare(IPlayer iPlayer, int code) {
                Ilog.d(TAG, "startPlayer onPrepare() code:" + code);
                if (code == IPlayer.OnPreparedListener.INIT_SUCCESS) {//可以播放
                    // Starts only while the component is still before its pause state; once
                    // stopped or destroyed nothing happens, and in the paused state the prepared
                    // video is held paused.
                    if (getCurState() < ILifeCycle.STATE_ON_PAUSE) {
                        player.start();
                    } else if (getCurState() == ILifeCycle.STATE_ON_STOP || getCurState() == ILifeCycle.STATE_ON_DESTORY) {
                        return;
                    } else {
                        player.pause();
                    }
                } else {

                    Ilog.d(TAG, "startPlayer onPrepare: ");
                }
            }
        });

        ((CommVideoView) player).setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer iPlayer) {
                // startTimeSeconds was set by doPlayTimeTime for the item that just ended; if a
                // later item exists it is already playing when this returns true.
                if (doNoNextData(startTimeSeconds * 1000L)) {//检测是否下一个视频
                    ToastUtil.showMessage(context, R.string.play_next_video_tips);
                } else {
                    player.stop();
                    ToastUtil.showMessage(context, R.string.play_finish);
                }
            }
        });

        player.prepare(context);
    }

    @Override
    protected void onBarMove(long position) {
        // Dragging the timeline while recording does not change the selection.
        if (player != null && player.isRecording()) {
            return;
        }
        if (timeLineWithDatePickView.isShown()) {
            updateTimeSelect(position);
        }
    }

    @Override
    protected void onBarMoveFinish(long time, boolean hasData) {
        Log.d(TAG, "onBarMoveFinish  existData : " + hasData + " time \uff1a " + time);

        // While recording, the drag is not applied and message 2 is sent at once.
        if (!checkNotRecording()) {
            handler.sendEmptyMessage(2);
            return;
        }
        onSelectTime(time);
        if (hasData) {
            setPlayTime(time);
        }
        Log.d(TAG, "onBarMoveFinish: MSG_UPDATE_PLAY_TIME");

        // Removing pending copies first means a series of drags leaves only one message 2, sent 3
        // seconds after the last drag ends.
        handler.removeMessages(2);//进度条滑动完成 重新计时
        handler.sendEmptyMessageDelayed(2, 3000L);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets paging state and drops event items so a later load starts from page 0 with an
        // empty list.
        pageStart = 0;
        arrayLength = 20;
        // The list is emptied here, so any later use needs a new load.
        eventTimeList = new ArrayList<>();
        mCountDownLatch = null;

        timeLineWithDatePickView.clearTimeItems();
    }

    @Override
    public void onReceiverData(int what, Bundle extra) {
        super.onReceiverData(what, extra);

        switch (what) {
            case PLAY_FILE_ID_VIDEO:
                // A missing item is logged and ignored; otherwise the item plays from its start
                // (offset 0).
                TimeItem parcelable = extra.getParcelable("arg1");
                if (parcelable == null) {
                    Ilog.e(TAG, " itemItem == null");
                    return;
                }
                doPlayTimeTime(parcelable);
                Log.d(TAG, "doPlayTimeTime: onReceiverData");
                break;
            case CoverValue.FULL_SCREEN_CHANGE:
                // Portrait shows the delete button and spacer, hides the scroll view and shows the
                // current date; every other orientation reverses this and shows the change-date
                // label instead.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    mDelBtn.setVisibility(View.VISIBLE);
                    mSpace.setVisibility(View.VISIBLE);
                    timeLineWithDatePickView.setScrollViewVisibility(View.GONE);
                    calendarButton.setText(timeLineWithDatePickView.getDateStr());
                } else {//hide 处理
                    mDelBtn.setVisibility(View.GONE);
                    mSpace.setVisibility(View.GONE);
                    timeLineWithDatePickView.setScrollViewVisibility(View.VISIBLE);
                    calendarButton.setText(R.string.change_date);
                }
                break;
        }
    }


    /**
     * True only when at least one type is allowed and none of the five types set in the
     * constructor has been removed; e.g. deselecting one type leaves 4 < 5 and returns false.
     */
    @Override
    protected boolean isSdCardSource() {
        if (allowedRecordTypes.isEmpty()) {
            return false;
        }
        if (initCurAlarmType.size() > allowedRecordTypes.size()) {
            return false;
        }
        return true;
    }

    /**
     * 设置播放时间 目前进度条的播放，会出现进度条 超过 视频长度 的情况 所以需有做出判断
     *
     * @param mTime 传入的目标时间 ,单位 毫秒级别的时间戳
     */
    public void setPlayTime(long mTime) {
        if (player == null) {
            Log.d(TAG, "setPlayTime: mPlayer ==null ");
            return;
        }

        // Drags are applied only while a video is playing; a paused or stopped player ignores
        // them.
        if (!player.isPlaying()) {
            Log.d(TAG, "setPlayTime: isPlaying false");
            return;
        }
        // Seconds back to milliseconds, so any milliseconds of the item's start are lost.
        final long mCurStartTime = startTimeSeconds * 1000L;

        // Inside the current item: seek by the distance from its start, e.g. start 10 000 ms and
        // target 22 000 ms give seekTo(12000). Both branches below compute that same distance.
        boolean effectiveTime = TimeUtils.isEffectiveTime(curTimeItem.getStartTime(), curTimeItem.getEndTime(), mTime);
        Log.d(TAG, "setPlayTime:  effectiveTime effectiveTime > " + effectiveTime);
        if (effectiveTime) {

            int offsetTime = 0;
            if (mCurStartTime < mTime) {  //快进
                offsetTime = (int) (mTime - mCurStartTime);
                Log.d(TAG, "setPlayTime:  startTime < time> offsetTime 快进 " + offsetTime);
            } else {
                offsetTime = (int) Math.abs(mTime - mCurStartTime);//这个时间是单位 毫秒
                Log.d(TAG, "setPlayTime:  startTime < time> offsetTime 快退 " + offsetTime);
            }
            player.seekTo(offsetTime);
        } else {
            // Outside the current item: play the first listed item that contains the target,
            // starting at the target's offset within it; if none contains it, nothing changes.
            for (TimeItem item : getTimeItemList()) {
                if (TimeUtils.isEffectiveTime(item.startTime, item.getEndTime(), mTime)) {
                    final int off = (int) (mTime - item.startTime);
                    doPlayTimeTime(item, off);
                    Log.d(TAG, "setPlayTime:  doPlayTimeTime " + off + " timeItem " + item.toString());
                    return;
                }
            }
            Log.d(TAG, "setPlayTime:  未有可操作性时间段视频 time ： " + mTime);
        }

    }

    public void stopVideo() {
        if (player.isPlaying()) {
            player.stop();
        }
    }

    private void doPlayTimeTime(TimeItem timeItem) {
        doPlayTimeTime(timeItem, 0);
    }

    private void doPlayTimeTime(TimeItem timeItem, int localOffset) {
        // Integer division truncates, e.g. startTime 12345678 ms gives 12345 s.
        startTimeSeconds = (int) (timeItem.startTime / 1000);
        endTimeSeconds = (int) (timeItem.endTime / 1000);

        Bundle bundle = BundlePool.obtain();
        bundle.putLong("arg1", startTimeSeconds);
        bundle.putLong("arg2", endTimeSeconds);
        // The progress cover receives the span in seconds before playback starts.
        sendShareData("progress_cover", ALProgressComponent.VIDEO_START_END_TIME, bundle);

        Ilog.i(TAG, "doPlayTimeTime timeItem ->  " + timeItem);
        doReceiverEvent(100001, BundlePool.obtain());

        startPlayer(timeItem, localOffset);
    }


    @Override
    protected void updateTimeLine(List<TimeItem> curTimeList) {
        // The delete button is usable only while the timeline shows at least one item.
        if (curTimeList.isEmpty()) {
            mDelBtn.setEnabled(false);
        } else {
            mDelBtn.setEnabled(true);
        }
        super.updateTimeLine(curTimeList);
    }

    /**
     * 删除所有视频
     */
    protected void deleteAllVideos() {
        // Collects the fileName of every day item, including items the type filter hides.
        int count = getTimeItemList().size();
        List<String> fileNameAll = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            String fileName = getTimeItemList().get(i).fileName;
            fileNameAll.add(fileName);
        }
        mServerApi.deleteVideoDataAll(deviceInfo.getDeviceId(), fileNameAll, new ImiCallback<Integer>() {
            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Ilog.d("syg ", "updateHistoryTimePagedAndDelete  onFailed:" + "error=" + errorCode + ",errorInfo=" + errorInfo);
                ToastUtil.showShortToast(context, R.string.delete_failed);
                // On failure the day is reloaded so the timeline again matches what the server
                // still holds.
                loadDayTimeItems(mCurLocalDate);
            }

            @Override
            public void onSuccess(Integer integer) {
                // Both lists are cleared; drawing the empty list also disables the delete button
                // through updateTimeLine.
                getTimeItemList().clear();
                eventTimeList.clear();
                updateTimeLine(getTimeItemList());
            }
        });
    }

    protected void showDeleteAllDialog() {
        // Deletion runs only on OK; cancel closes the dialog with no action.
        ImiDialog imiDialog = ImiDialog.show(context);
        imiDialog.setTitleText(R.string.delete_all_event);
        imiDialog.setCancelButtonColor(Color.rgb(73, 110, 224));
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                deleteAllVideos();
            }

            @Override
            public void onClickCancel(View v) {

            }
        });
    }

    /**
     * Expects items in ascending time order. Example with spans [10,20] and [30,40]: a cursor at
     * 25 falls in the gap and returns 1, the later span; 5 returns 0; 50 runs past the loop and
     * returns the last index, 1. Times equal to a start or end match no branch and fall through.
     */
    protected int findIndexAtCurrentTime(List<TimeItem> curTimeList) {
        for (int i = 1; i < curTimeList.size(); i++) {
            if (mCurTimeStamp < curTimeList.get(i - 1).startTime) {
                return i - 1;//无视频获取 退一个视频
            } else if (mCurTimeStamp > curTimeList.get(i - 1).startTime && mCurTimeStamp < curTimeList.get(i - 1).endTime) {
                return i - 1;//拿出正好的值
            } else if (mCurTimeStamp > curTimeList.get(i - 1).endTime && mCurTimeStamp < curTimeList.get(i).startTime) {
                return i; //拿第一个
            }
        }
        // One item returns 0; an empty list returns -1.
        return curTimeList.size() - 1;
    }

    @Override
    protected void loadMonthRecords(LocalDate localDate) {
        mCurLocalDate = localDate;
        // The query key is the year followed by formatMonth's text, and the same text is parsed
        // back as the month number below.
        String curYearMonth = formatMonth(localDate);
        final int year = localDate.getYear();

        IPCManager.getInstance().getDevice(deviceInfo.getDeviceId()).queryMonthVideos(year + curYearMonth, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("arg1", ALErrorComponent.ERROR_NO_RETRY);
                sendShareData("error_cover", CoverValue.CHANGE_ERROR_INFO, bundle);
            }

            @Override
            public void onSuccess(String s) {
                //视频列表返回格式如下
                //{"recordFlags":"0000110000000000000000111010011000000000","count":8}
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);
                String recordFlags = jsonObject.getString("recordFlags");
                char[] flags = recordFlags.toCharArray();//字符串
                // Character i stands for day i + 1 of the month; each '1' adds that day to
                // calendarDays, which is not cleared here.
                for (int i = 0; i < flags.length; i++) {//根据字符是否为1处理
                    if (flags[i] == '1') {//获取日期
                        CalendarDay calendarDay = CalendarDay.from(LocalDate.of(year, Integer.parseInt(curYearMonth), i + 1));
                        calendarDays.add(calendarDay);
                    }
                }
                // The dialog is refreshed only if it is already open.
                if (calendarDialog != null) {
                    calendarDialog.updateCalendarDay(calendarDays);
                }
            }
        });
    }

    @Override
    protected int findCurrentIndex(List<TimeItem> timeItems) {
        // Items are stored oldest first, so the last index is the latest item; an empty list gives
        // -1.
        return timeItems.size() - 1;
    }


    /**
     * 处理接口返回来的数据包
     */
    private List<TimeItem> doHandleResultList(JSONArray jsonArray, int defaultFlag) {
        // Event data uses the fixed 30-second parser; everything else is parsed as recordings with
        // a real begin and end.
        if (defaultFlag == ICameraServerMessage.FLAG_EVENT) {
            return doHandleResultList(jsonArray);
        }
        List<TimeItem> timeItemList = new ArrayList<>();

        try {
            //从后往前处理 时间按照 从小到大排序
            for (int index = jsonArray.length() - 1; index >= 0; index--) {
                JSONObject item = jsonArray.optJSONObject(index);
                String beginTime = item.optString("beginTime");
                String endTime = item.optString("endTime");

                String beginTimeUTC = item.optString("beginTimeUTC");
                String endTimeUTC = item.optString("endTimeUTC");

                Log.d(TAG, "doHandleResultList: beginTimeUTC" + beginTimeUTC);

                final Date startDate = TimeUtils.parseUTCText(beginTimeUTC);
                final Date endDate = TimeUtils.parseUTCText(endTimeUTC);
                long startTimeMilliseconds = startDate.getTime();
                long endTimeMilliseconds = endDate.getTime();

                // Each recording span runs from its begin to its end UTC time, with fileName kept
                // for deletion and playback and snapshotUrl kept as the thumbnail.
                TimeItem timeItem = new TimeItem(startTimeMilliseconds, endTimeMilliseconds);

                timeItem.fileName = item.optString("fileName");
                timeItem.thumbUrl = item.optString("snapshotUrl");
                timeItemList.add(timeItem);
            }
        } catch (Exception e) {
            Ilog.e(TAG, "doHandleResultList e=" + e.toString());
        }
        return timeItemList;
    }

    /**
     * 播放结束后尝试播放下一个时间段
     * 返回值：无下一个视频时间段 返回 false
     */
    private boolean doNoNextData(long startTime) {
        // Starts the next item from its beginning.
        return doNoNextData(startTime, 0);
    }

    private boolean doNoNextData(long startTimeMillis, int delayMills) {
        Log.d(TAG, "doNoNextData: " + startTimeMillis);
        // 获取下一个时间段
        TimeItem nextTimePeriod = findTimeItem(startTimeMillis + 1, true);

        if (nextTimePeriod != null) {
            Log.d(TAG, "doNoNextData: needItem startTime  -> " + nextTimePeriod.startTime);
            doPlayTimeTime(nextTimePeriod, delayMills);
            Log.d(TAG, "doPlayTimeTime: doNoNextData");
        }
        return nextTimePeriod != null;
    }

    @Override
    protected void refreshTimeLine() {
        // Redraws from the event list through the current type filter and then plays the item at
        // the cursor.
        super.refreshTimeLine();

        List<TimeItem> timeItems = filterByRecordType(eventTimeList);
        timeLineWithDatePickView.updateTimeListUI(timeItems);

        doPlayCurrentTimeItem();
    }

    /**
     * 播放光标位置的时间段视频
     */
    private void doPlayCurrentTimeItem() {
        // Uses the items the view holds now, so the choice follows what is drawn on screen.
        ArrayList<TimeItem> timeItems = timeLineWithDatePickView.getViewTimes();
        if (timeItems.isEmpty()) {
            return;
        }

        //情况1:
        // 当前mCurTimeStamp＞0 即 进入视频查看界面有选定的时间戳

        //情况2:
        // 当前mCurTimeStamp = 0 即 进入视频查看界面无选定的时间戳，就直接播放列表最后一个。

        if (mCurTimeStamp > 0) {//1
            // With a selected timestamp, plays the item found around it; otherwise plays the
            // latest item.
            TimeItem timeItem = timeItems.get(findIndexAtCurrentTime(timeItems));
            timeLineWithDatePickView.setCurrentTimeItem(timeItem.startTime);
            doPlayTimeTime(timeItem);
        } else {//2
            TimeItem timeItem = timeItems.get(findCurrentIndex(timeItems));
            timeLineWithDatePickView.setCurrentTimeItem(timeItem.startTime);
            doPlayTimeTime(timeItem);
        }
    }

    protected void onAlarmListLoaded(final List<TimeItem> items) {
        Log.d(TAG, "doPlayTimeTime: doHandTimeTimes");
        // Callbacks may arrive on any thread; list and view updates are posted to the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A component without a context drops the result.
                if (context == null) {
                    return;
                }
                getTimeItemList().addAll(items);

                // The filtered list becomes the current list that is drawn, and playback starts
                // only if something is left after filtering.
                List<TimeItem> curTimeList = filterByRecordType(getTimeItemList());
                setCurTimeList(curTimeList);
                updateTimeLine(getCurTimeList());

                if (getCurTimeList().isEmpty()) {
                    return;
                }
                doPlayCurrentTimeItem();
            }
        });
    }

}
