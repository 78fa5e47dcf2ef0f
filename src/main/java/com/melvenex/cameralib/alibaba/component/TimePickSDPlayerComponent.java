/*
 * SD-card playback picker. It fills the base class's hooks with device SD-card queries and plays
 * the day's segments through the player. loadMonthRecords marks days from a month flag string.
 * loadDayTimeItems fetches the day's items, and onTimeItemsLoaded shows them and plays the first
 * segment. Bar drags either seek within the current stream or jump to the next segment, and
 * startTimeSeconds, set in doPlayTimeTime, anchors every later step from time to offset.
 */
package com.melvenex.cameralib.alibaba.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.videoviewImpl.CommVideoView;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.ALCameraSdcardFileManager;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

import org.threeten.bp.LocalDate;

public class TimePickSDPlayerComponent extends BaseTimePickComponent {
    /**
     * Shadows the base TAG, so base-class methods still log under the base tag.
     */
    public String TAG = "TimePickSDPlayerComponent";
    private ALCameraSdcardFileManager mALCameraSdcardFileManager;

    public TimePickSDPlayerComponent(DeviceInfo deviceInfo, TimeLineWithDatePickViewAL iTimeLineWidget) {
        super(deviceInfo, iTimeLineWidget);
        View exSpace = timeLineWithDatePickView.findViewById(R.id.ex_space);
        View btnDelete = timeLineWithDatePickView.findViewById(R.id.btn_delete);
        exSpace.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        // Type 100 marks SD data. While it stays in allowedRecordTypes, isSdCardSource returns
        // true and filtering is skipped; an alarm-remove event for 100 turns filtering on.
        mALCameraSdcardFileManager = CameraManagerSDK.getALSdcardFileManager(deviceInfo);
        //默认显示SD卡数据
        allowedRecordTypes.add(100);
    }

    /**
     * Stops syncing, then releases the manager.
     */
    private void destroySdcardFileManager() {
        mALCameraSdcardFileManager.stopSync();
        mALCameraSdcardFileManager.release();
    }

    @Override
    protected void loadMonthRecords(LocalDate curLocalDate) {
        mCurLocalDate = curLocalDate;
        // The month string is appended to the year for the query and later parsed back with
        // Integer.parseInt to build each day.
        final String month = formatMonth(curLocalDate);
        final int year = curLocalDate.getYear();
        IPCManager.getInstance().getDevice(deviceInfo.getDeviceId())
                .queryCardRecordMonthVideos(year + month, new ILCallback<Object>() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, " queryMonthVideos excepton: " + e.toString());
                        // A failure broadcasts code -88000 under "key_all".
                        sendShareData("key_all", -88000);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonObject = JSON.parseObject(String.valueOf(result));
                        // Each character of RecordFlags stands for one day of the month, index 0
                        // being day 1. A '1' marks that day, so "0110" marks days 2 and 3. Marked
                        // days are added to calendarDays, which is not cleared here, and pushed to
                        // the dialog if it exists.
                        String recordFlags = jsonObject.getString("RecordFlags");
                        if (!TextUtils.isEmpty(recordFlags)) {
                            char[] recordFlag = recordFlags.toCharArray();
                            for (int i = 0; i < recordFlag.length; i++) {
                                if (recordFlag[i] == '1') {
                                    LocalDate day = LocalDate.of(year, Integer.parseInt(month), i + 1);
                                    CalendarDay calendarDay = CalendarDay.from(day);
                                    calendarDays.add(calendarDay);
                                }
                            }
                            if (calendarDialog != null) {
                                calendarDialog.updateCalendarDay(calendarDays);
                            }
                        }
                    }
                });
    }

    @Override
    protected boolean isSdCardSource() {
        if (allowedRecordTypes.contains(100)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBarMove(long time) {
        // Dragging is ignored during recording. The label updates only while the time line is on
        // screen.
        if (player != null) {
            //录像过程中 不允许拖动
            if (player.isRecording()) {
                return;
            }
        }
        if (timeLineWithDatePickView.isShown()) {
            updateTimeSelect(time);
        }
    }

    @Override
    public void onBarMoveFinish(long time, boolean existData) {
        Log.d(TAG, "onBarMoveFinish  existData : " + existData +" time ： " + time);
        // While recording, the drop is rejected, and the update loop that stopped while the bar
        // was pressed restarts at once.
        if (!checkNotRecording()) {
            handler.sendEmptyMessage(MSG_UPDATE_PLAY_TIME);
            return;
        }
        onSelectTime(time);
        // existData means the drop landed on recorded time, so playback seeks. Otherwise it jumps
        // to the next segment after time.
        if (existData) {
            setPlayTime(time);
        } else {
            doNoNextData(time);
        }
        Log.d(TAG, "onBarMoveFinish: MSG_UPDATE_PLAY_TIME");
        handler.removeMessages(MSG_UPDATE_PLAY_TIME);
        // Position polling resumes 3000 ms later and replaces any queued tick.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroySdcardFileManager();
    }

    protected boolean doNoNextData(long time) {
        Log.d(TAG, "doNoNextData: " + time);
        // time + 1 asks for a segment starting strictly after time. If none is found, playback is
        // left as it is and false is returned.
        TimeItem needItem = findTimeItem(time + 1, true);
        if (needItem != null) {
            Log.d(TAG, "doNoNextData: needItem startTime  -> " + needItem.startTime);
            doPlayTimeTime(needItem);
            Log.d(TAG, "doPlayTimeTime: doNoNextData");
        }

        return needItem != null;
    }

    // 打开视频播放 视频的位置
    protected void doPlayTimeTime(TimeItem item) {
        doPlayTimeTime(item, 0);
    }

    protected void doPlayTimeTime(TimeItem item, int offsetTime) {
        long startTime = item.startTime;
        // Start and end are converted to seconds. The start is kept in startTimeSeconds, which the
        // base handler and setPlayTime use as the segment origin.
        long endTime = TimeUtils.get24Hours(startTime);
        startTimeSeconds = (int) (startTime / 1000);
        endTimeSeconds = (int) (endTime / 1000);
        playVideo(startTimeSeconds, endTimeSeconds, offsetTime);
    }

    //播放
    public void playVideo(int startTime, int endTime, int offsetTime) {
        Ilog.d(TAG, "playVideo: StartTime  :" + startTime + "EndTime  :" + endTime + " offsetTime " + offsetTime);

        // Current playback is stopped first, and start runs only once prepare reports
        // INIT_SUCCESS. The player must be a CommVideoView for the completion-listener cast.
        stopVideo();
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("bundle_key_start_time", startTime);
        bundle.putInt("bundle_key_end_time", endTime);
        bundle.putInt("bundle_key_offset_time", offsetTime);
        player.setDataSource(bundle);
        player.setOnPreparedListener((iPlayer, code) -> {
            if (code == IPlayer.OnPreparedListener.INIT_SUCCESS) {
                player.start();
            } else {
                Ilog.e(TAG, " startPlayer onPrepare: ");
            }
        });

        ((CommVideoView)player).setOnCompletionListener((completion) -> {
            ToastUtil.showMessage(context, R.string.play_finish);
        });
        player.prepare(context);
    }

    public void setPlayTime(long time) {
        if (player == null) {
            return;
        }
        if (!player.isPlaying()) {
            return;
        }
        int offsetTime = 0;
        // Nothing happens unless playing. The offset is measured in ms from the current stream's
        // start, so startTimeSeconds 3600 and time 3630000 give 30000. A time before that start
        // instead uses the current-list item that isEffectiveTime accepts for time; the last match
        // wins, and 0 is used when none matches.
        long startTime = (long) startTimeSeconds * 1000;
        if (startTime < time) {
            offsetTime = (int) (time - startTime);
            Log.d(TAG, "SD setPlayTime:  startTime < time> offsetTime 快进 " + offsetTime);
        } else {
            //跨段
            Log.d(TAG, "SD setPlayTime:   视频跨段 ");
            List<TimeItem> startTimeList = getCurTimeList();
            for (TimeItem effectiveTime : startTimeList) {
                if (TimeUtils.isEffectiveTime(effectiveTime.startTime, effectiveTime.getEndTime(), time)) {
                    offsetTime = (int) (time - effectiveTime.startTime);
                    Log.d(TAG, "SD setPlayTime:  effectiveTime  offsetTime " + offsetTime);
                }
            }
        }
        player.seekTo(offsetTime);
    }

    public void stopVideo() {
        if (player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    protected void loadDayTimeItems(LocalDate curLocalDate) {
        mCurLocalDate = curLocalDate;
        timeLineWithDatePickView.setCurrentTimeItem(curLocalDate);
        mALCameraSdcardFileManager.updateHistoryTimePaged(curLocalDate, new ImiCallback<List<TimeItem>>() {
            @Override
            public void onFailed(int errcode, String errorinfo) {
                Log.d(TAG, "updateHistoryTimePaged onFailed  errorInfo : " + errorinfo);
                // A failed fetch shows the no-retry error cover without a message string.
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("arg1", ALErrorComponent.ERROR_NO_RETRY);
                sendShareData("error_cover", CoverValue.CHANGE_ERROR_INFO, bundle);
            }

            @Override
            public void onSuccess(List<TimeItem> result) {
                onTimeItemsLoaded(result);
            }
        });

    }

    protected void onTimeItemsLoaded(List<TimeItem> timeItems) {
        // Raw items go to timeItemList so that alarm-type changes can refilter them later; the
        // filtered list becomes the current list.
        timeItemList = timeItems;
        setCurTimeList(filterByRecordType(timeItems));
        // UI work is posted to the main-looper handler. A null context drops the result.
        handler.post(() -> {
            if (context == null) {
                return;
            }
            updateTimeLine(getCurTimeList());
            // updateTimeLine has already shown the no-video error for an empty list.
            if (getCurTimeList().isEmpty()) {
                return;
            }
            // The item at findCurrentIndex (the first by default) is centred on the bar and played
            // from its start.
            int currentIndex = findCurrentIndex(getCurTimeList());
            TimeItem currentTimeItem = getCurTimeList().get(currentIndex);
            timeLineWithDatePickView.setCurrentTimeItem(currentTimeItem.startTime);
            doPlayTimeTime(currentTimeItem);
            Log.d(TAG, "doPlayTimeTime: doHandTimeTimes");
        });

    }
}
