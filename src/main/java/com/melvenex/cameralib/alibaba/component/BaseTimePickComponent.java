/*
 * Base playback time picker for a camera video view. It ties a calendar dialog, a scrollable time
 * bar and the player together, and leaves subclasses to fetch month and day records and to react
 * to bar drags. Loading starts in onReceiverData (start load or retry) or from a calendar pick,
 * and calls the loaders for that day. Subclasses store the day's items in timeItemList and the
 * filtered mCurTimeList, which refreshTimeLine and findTimeItem read. A main-looper handler polls
 * the player once a second and moves the bar to startTimeSeconds plus the play position. onStart
 * must run before getView or the drag label is used, because it inflates timeLineView and
 * registers the bar listener.
 */
package com.melvenex.cameralib.alibaba.component;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.VideoViewComponent;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.CalendarViewDialog;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;
import com.melvenex.cameralib.view.timebar.ScaleTimeBar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public abstract class BaseTimePickComponent extends VideoViewComponent {
    /**
     * The day whose records were last requested. Retry reloads it and falls back to today while it
     * is still null.
     */
    public LocalDate mCurLocalDate;
    public static final int PLAY_FILE_ID = 200002;
    public static final int PLAY_FILE_ID_VIDEO = 200001;
    public static final int TIME_DATA_LIST = 100001;
    public static final int TIME_IMAGE_LIST = 100002;
    /**
     * The code the handler's once-a-second loop runs on. Callers remove it before each send so
     * only one tick waits in the queue.
     */
    public static final int MSG_UPDATE_PLAY_TIME = 2;
    public static final int EVENT_CODE_START_LOAD = 2001;
    public static final int EVENT_CODE_CHANGE_ALARM_TYPE_ADD = 4002;
    public static final int EVENT_CODE_CHANGE_ALARM_TYPE_REMOVE = 4003;

    /**
     * Bundle key for a "yyyy-MM-dd HH:mm:ss" string. Its date part picks the day to load, and the
     * full value becomes mCurTimeStamp.
     */
    public static final String INTENT_KEY_TIMESTAMP = "intent_key_timestamp";
    public static final String INTENT_KEY_DIRNAME = "intent_key_dirname";

    protected TextView timeSelectView;
    protected CalendarViewDialog calendarDialog;
    protected DeviceInfo deviceInfo;
    protected TextView calendarButton;
    protected View timeLineView;
    public String TAG = "BaseTimePickComponent";
    protected TimeLineWithDatePickViewAL timeLineWithDatePickView;
    /**
     * Every item of the loaded day, unfiltered. mCurTimeList holds the subset that passes
     * filterByRecordType, and the bar, seeks and searches use that subset.
     */
    protected List<TimeItem> timeItemList;
    /**
     * Record types kept by filterByRecordType, edited by alarm add and remove events. Because it
     * is a list, adding the same type twice keeps two copies and one remove drops only one of
     * them.
     */
    protected List<Integer> allowedRecordTypes;
    protected List<CalendarDay> calendarDays = new ArrayList<>();
    /**
     * Start of the segment now playing, in seconds. The handler adds the player position to it to
     * get the bar time.
     */
    protected int startTimeSeconds; // startTime / 1000
    protected int endTimeSeconds; // endTime / 1000
    private List<TimeItem> mCurTimeList;
    /**
     * Millisecond time taken from the last start-load timestamp, or -1. Every onReceiverData call
     * first resets it to -1.
     */
    public long mCurTimeStamp = -1;


    /**
     * Forwards bar drags to the abstract hooks. It is registered in onStart and nulled in
     * onDestroy.
     */
    private ScaleTimeBar.OnBarMoveListener mOnBarMoveListener = new ScaleTimeBar.OnBarMoveListener() {
        @Override
        public void onBarMove(long time) {
            BaseTimePickComponent.this.onBarMove(time);
        }

        @Override
        public void onBarMoveFinish(long time, boolean isFind) {
            BaseTimePickComponent.this.onBarMoveFinish(time, isFind);
        }
    };
    protected Map<String, String> imageMap = new HashMap<>();
    /**
     * Largest gap in milliseconds between one item's end and the next item's start for
     * findTimeItem to count both as one continuous segment.
     */
    private int mLineLen = 5000 + 1;
    /**
     * mOldTime and moves hold the drag label state: the last time shown (0 marks a fresh drag) and
     * which arrow is lit (0 none, 1 left, 2 right).
     */
    private long mOldTime = 0;
    private int moves = 0;

    public BaseTimePickComponent(DeviceInfo deviceInfo, TimeLineWithDatePickViewAL timeLineWithDatePickView) {
        this.deviceInfo = deviceInfo;
        this.timeLineWithDatePickView = timeLineWithDatePickView;
        allowedRecordTypes = new ArrayList<>();
        // The button is looked up in the passed time-line view, so that view must contain
        // ex_btn_tv. A click while recording is refused with a toast.
        calendarButton = timeLineWithDatePickView.findViewById(R.id.ex_btn_tv);
        calendarButton.setVisibility(View.VISIBLE);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkNotRecording()) {
                    return;
                }
                showCalendarView();
            }
        });

    }

    private void showCalendarView() {
        // The dialog is built once and reused. Both branches push the current calendarDays, so
        // days added since it last opened are marked.
        if (calendarDialog == null) {
            calendarDialog = new CalendarViewDialog(context, calendarDays);
            calendarDialog.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                    Log.d("onMonthChanged", "onDateSelected: " + date.getDate().toString());

                    // Picking a day resets the player and clears the bar first, so no old segment
                    // keeps playing or showing while the new day loads behind the loading
                    // animation.
                    player.reset();
                    timeLineWithDatePickView.clearTimeItems();
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("arg1", ALLoadingComponent.ONLY_SHOW_ANIMA);
                    sendShareData("loading_cover", EVENT_CODE_START_LOAD, bundle);
                    calendarDialog.dismiss();
                    loadDayTimeItems(date.getDate());

                }
            });
            calendarDialog.setOnMonthChangedListener(new OnMonthChangedListener() {
                @Override
                public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                    // Browsing to another month only fetches that month's marked days; the day
                    // list and playback stay as they are.
                    loadMonthRecords(date.getDate());
                }
            });
            calendarDialog.updateCalendarDay(calendarDays);
            calendarDialog.show();
        } else {
            calendarDialog.updateCalendarDay(calendarDays);
            calendarDialog.show();
        }
    }

    @Override
    public int getCoverType() {
        return PREVIEW_VIEW;
    }

    /**
     * Month first, then day. Both loaders may answer asynchronously in subclasses, so their
     * results can arrive in either order.
     */
    private void updateCurrentDayData(LocalDate curLocalDate) {
        loadMonthRecords(curLocalDate);
        loadDayTimeItems(curLocalDate);
    }

    public List<TimeItem> getCurTimeList() {
        if (mCurTimeList == null) {
            mCurTimeList = new ArrayList<>();
        }
        return mCurTimeList;
    }

    public Map<String, String> getImageMap() {
        return imageMap;
    }

    public List<TimeItem> getTimeItemList() {
        if (timeItemList == null) {
            timeItemList = new ArrayList<>();
        }
        return timeItemList;
    }

    @Override
    public View getView() {
        return timeLineView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending play-time ticks so the handler stops touching the player and views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        mOnBarMoveListener = null;
    }

    @Override
    public void onErrorEvent(int event, Bundle bundle) {
        super.onErrorEvent(event, bundle);
        if (event == -88000) {
            Log.d(TAG, "onErrorEvent  ERROR_EVENT_DATA_PROVIDER_ERROR ");
        }
    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        super.onPlayerEvent(event, bundle);
        // A preview event restarts the update loop at once and replaces any delayed tick.
        if (event == OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW) {
            Log.d(TAG, "onPlayerEvent: PLAYER_EVENT_ON_PREVIEW ");
            handler.removeMessages(MSG_UPDATE_PLAY_TIME);
            handler.sendEmptyMessage(MSG_UPDATE_PLAY_TIME);
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        mCurTimeStamp = -1;
        switch (eventCode) {
            case EVENT_CODE_START_LOAD:
                if (bundle != null) {
                    String timestamp = bundle.getString(INTENT_KEY_TIMESTAMP);
                    if (timestamp == null) {
                        updateCurrentDayData(LocalDate.now());
                        break;
                    }
                    mCurTimeStamp = TimeUtils.string2Millis(timestamp);
                    // Parsing a date-time pattern into a LocalDate keeps only the day and ignores
                    // the clock part. A string that does not match the pattern throws
                    // DateTimeParseException.
                    LocalDate day = LocalDate.parse(timestamp, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    Log.d(TAG, "onReceiverData: parse" + day.toString() + " mCurTimeStamp " + mCurTimeStamp);
                    updateCurrentDayData(day);
                } else {
                    updateCurrentDayData(LocalDate.now());
                }
                break;
            case ALErrorComponent.ERROR_RETRY_ON_CLICK:
                if (mCurLocalDate == null) {
                    mCurLocalDate = LocalDate.now();
                }
                updateCurrentDayData(mCurLocalDate);
                break;
            case EVENT_CODE_CHANGE_ALARM_TYPE_ADD:
                // The add and remove cases read arg1 without a null check, so they need a bundle.
                // Both refilter the whole day from timeItemList and redraw the bar.
                int typeAdd = bundle.getInt("arg1");
                allowedRecordTypes.add(typeAdd);
                mCurTimeList = filterByRecordType(getTimeItemList());
                refreshTimeLine();
                break;
            case EVENT_CODE_CHANGE_ALARM_TYPE_REMOVE:
                int typeRe = bundle.getInt("arg1");
                // Integer.valueOf makes this List.remove(Object), which removes that type value; a
                // bare int would remove by index instead.
                allowedRecordTypes.remove(Integer.valueOf(typeRe));
                mCurTimeList = filterByRecordType(getTimeItemList());
                refreshTimeLine();
                break;
            case CoverValue.FULL_SCREEN_CHANGE:
                int orientation = context.getResources().getConfiguration().orientation;
                // A full-screen change keeps the calendar button shown but greys its text.
                calendarButton.setVisibility(View.VISIBLE);
                calendarButton.setTextColor(Color.parseColor("#7F7F7F"));
                break;
        }

    }

    /**
     * Subclass hooks: the two loaders fetch data for the given day, isSdCardSource turns filtering
     * off, and the bar hooks handle drags.
     */
    protected abstract void loadMonthRecords(LocalDate curLocalDate);

    protected abstract void loadDayTimeItems(LocalDate curLocalDate);

    protected abstract boolean isSdCardSource();

    protected abstract void onBarMove(long time);

    protected abstract void onBarMoveFinish(long time, boolean isFind);

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views inflated here stay null until onStart runs.
        timeLineWithDatePickView.getScaleTimeBar().setOnBarMoveListener(mOnBarMoveListener);
        timeLineView = LayoutInflater.from(context).inflate(R.layout.view_time_line_select, null);
        timeSelectView = timeLineView.findViewById(R.id.time_select);
        timeSelectView.setVisibility(View.GONE);
    }

    @Override
    public String getName() {
        return "time_pick_cover";
    }

    public void setCurTimeList(List<TimeItem> curTimeList) {
        mCurTimeList = curTimeList;
    }

    /**
     * Marks the item at findCurrentIndex as current, which is the first item with the base index
     * of 0. A null or empty list passes null as the current item.
     */
    protected void applyTimeItems(List<TimeItem> timeItemList) {
        TimeItem currentTimeItem = null;
        if (timeItemList != null && !timeItemList.isEmpty()) {
            int currentIndex = findCurrentIndex(timeItemList);
            currentTimeItem = timeItemList.get(currentIndex);
        }
        timeLineWithDatePickView.setTimeItems(timeItemList, currentTimeItem);
    }

    /**
     * SD sources get the same list instance back untouched. Otherwise a new list holds the items
     * whose recordType is in allowedRecordTypes, and null or empty input gives an empty list.
     */
    protected List<TimeItem> filterByRecordType(List<TimeItem> source) {
        if (isSdCardSource()) {
            return source;
        }
        List<TimeItem> filtered = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return filtered;
        }
        for (TimeItem item : source) {
            if (allowedRecordTypes.contains(item.recordType)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    protected int findCurrentIndex(List<TimeItem> timeItemList) {
        return 0;
    }

    protected void updateTimeLine(List<TimeItem> mTimeItems) {
        timeLineWithDatePickView.clearTimeItems();
        // An empty day shows the no-video error, stops playback and leaves the bar cleared.
        if (mTimeItems.isEmpty()) {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("arg1", ALErrorComponent.ERROR_NO_RETRY);
            bundle.putString("arg2", context.getResources().getString(R.string.playback_no_video_data_tip));
            sendShareData("error_cover", CoverValue.CHANGE_ERROR_INFO, bundle);
            if (player.isPlaying()) {
                player.stop();
            }
            return;
        }
        applyTimeItems(mTimeItems);
    }

    /**
     * Returns the start item of a segment, or null if none fits. With existData it returns the
     * first segment starting at or after time; without it, the last segment starting at or before
     * time. Later items inside a segment are never returned.
     */
    protected TimeItem findTimeItem(long time, boolean existData) {
        List<TimeItem> timeItemList = getCurTimeList();
        if (timeItemList == null) {
            return null;
        }
        TimeItem mCurTimeItem = null;
        // 查找下一个视频记录
        if (existData) {
            // Example with items 0–10000, 12000–20000 and 40000–50000, and time 15000. The 2000
            // gap joins the first two into a segment starting at 0. At i=1 the 20000 gap ends it,
            // and since it began before time, the last item is checked and returned. An empty list
            // skips the loop and gives null.
            int length = getCurTimeList().size() - 1;
            // items whose gap is at most mLineLen are treated as one segment
            boolean isOverLen = false;
            for (int i = 0; i <= length; i++) {
                TimeItem startValue = getCurTimeList().get(i);
                if (!isOverLen) {
                    mCurTimeItem = startValue;
                }
                if (i < length && getCurTimeList().get(i + 1).startTime - startValue.endTime <= mLineLen) {
                    isOverLen = true;
                } else {
                    // Reached when the segment just before the last item has ended and began
                    // before time. The last item then decides alone and is returned only if it
                    // starts at or after time.
                    if (i == length - 1 && isOverLen && mCurTimeItem.startTime < time) {
                        TimeItem lastValue = getCurTimeList().get(length);
                        return lastValue.startTime >= time ? lastValue : null;
                    }
                    if (mCurTimeItem.startTime >= time) {
                        return mCurTimeItem;
                    }
                    isOverLen = false;
                }
            }
        } else {
            // Walking backwards, items within mLineLen of their predecessor are skipped, so only
            // segment starts are compared. With the items above and time 15000, 40000 fails, 12000
            // is skipped and 0 is returned.
            for (int i = getCurTimeList().size() - 1; i >= 0; i--) {
                TimeItem endValue = getCurTimeList().get(i);
                if (i > 0) {
                    TimeItem startValue = getCurTimeList().get(i - 1);
                    if (endValue.startTime - startValue.endTime <= mLineLen) {
                        continue;
                    }
                }
                if (endValue.startTime <= time) {
                    return endValue;
                }
            }
        }
        return null;
    }

    /**
     * Returns false and shows a toast while the player is recording; callers then drop the
     * navigation.
     */
    protected boolean checkNotRecording() {
        if (player != null && player.isRecording()) {
            ToastUtil.showMessage(context, R.string.is_recording_not_quit);
            return false;
        }
        return true;
    }


    /**
     * Works only while playing. The first call of a drag lights neither arrow. After that, a move
     * of more than one whole second backwards lights the left arrow and forwards the right one,
     * and moves stops the same drawable being set again. For example, 10000 to 7500 compares 10
     * and 7, a gap of 3, so left lights.
     */
    protected void updateTimeSelect(long currentPlayTimeInMillis) {
        if (player != null && player.isPlaying()) {
            if (mOldTime == 0) {
                timeSelectView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.time_select_left_pre), null , context.getResources().getDrawable(R.drawable.time_select_right_pre), null);
            } else if ( mOldTime > currentPlayTimeInMillis && Math.abs(mOldTime / 1000 - currentPlayTimeInMillis / 1000) > 1) {
                if (moves != 1) {
                    moves = 1;
                    timeSelectView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.time_select_left), null , context.getResources().getDrawable(R.drawable.time_select_right_pre), null);
                }
            } else if (mOldTime < currentPlayTimeInMillis && Math.abs(mOldTime / 1000 - currentPlayTimeInMillis / 1000) > 1){
                if (moves != 2) {
                    moves = 2;
                    timeSelectView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.time_select_left_pre), null , context.getResources().getDrawable(R.drawable.time_select_right), null);
                }
            }
            if (timeSelectView.getVisibility() == View.GONE) {
                timeSelectView.setVisibility(View.VISIBLE);
            }
            mOldTime = currentPlayTimeInMillis;
            // The time is formatted in the default time zone with a new formatter each call.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            timeSelectView.setText(simpleDateFormat.format(new Date(currentPlayTimeInMillis)));
        }
    }

    protected void refreshTimeLine() {
        updateTimeLine(getCurTimeList());
    }

    protected String formatMonth(LocalDate curLocalDate) {
        return TimeUtils.formatDigits(curLocalDate.getMonth().getValue());
    }

    /**
     * Ends a drag: label state is reset so the next drag starts fresh, and pending ticks are
     * cancelled unless the time is 0.
     */
    protected void onSelectTime(final long currentPlayTimeInMillis) {
        mOldTime = 0;
        moves = 0;
        timeSelectView.setVisibility(View.GONE);
        timeSelectView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.time_select_left_pre), null , context.getResources().getDrawable(R.drawable.time_select_right_pre), null);

        if (!checkNotRecording()) {
            return;
        }
        if (currentPlayTimeInMillis != 0) {
            handler.removeMessages(MSG_UPDATE_PLAY_TIME);
        }
        Ilog.d(TAG, "doOnSelectTime ---> time = " + currentPlayTimeInMillis);
    }

    /**
     * Each instance creates a handler on the main looper. A pressed bar or a stopped player ends
     * the loop without rescheduling. It resumes only when MSG_UPDATE_PLAY_TIME is sent again, as
     * the preview event and bar-finish paths do.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PLAY_TIME) {
                if (timeLineWithDatePickView.getIsPress()) {
                    Log.d(TAG, "handleMessage: getIsPress" );
                    return;
                }
                if (player.isPlaying()) {
                    long currentPosition = player.getCurrentPosition();
                    // A position of 0 or less retries in one second without moving the bar.
                    if (currentPosition <= 0) {
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 1000L);
                    } else {
                        // For example, startTimeSeconds 3600 and position 30000 give 3630000.
                        long currentTime = startTimeSeconds * 1000L + currentPosition;
                        Log.d(TAG, "handleMessage: currentTime " + currentTime);
                        timeLineWithDatePickView.updatePlayTime(currentTime);
                        handler.removeMessages(MSG_UPDATE_PLAY_TIME);
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 1000L);
                    }
                }
            }
        }
    };
}
