/*
 * Keeps an SD-card recording timeline for one camera as lists of time items plus a per-day
 * grouping, and reads SD-card capacity and status from cloud device properties.
 * updateHistoryTimePaged replaces the timeline for one local day. getTimeItem and
 * getTimeItemClosed then search that list, which they assume is sorted by start time. Status
 * results are posted to the main thread. History results reach the callback on whatever thread the
 * client message calls back on. The sync hooks inherited from the base class are empty here.
 */
package com.melvenex.cameralib.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeItemDay;
import com.melvenex.cameralib.model.TimeSegmentedItem;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

public class ALCameraSdcardFileManager extends BaseFileLoadManager {
    /**
     * Last status read by getSdCardStatus, returned at once on later calls that do not ask for a
     * reload.
     */
    public SDCardInfo mSDCardInfo;
    /**
     * The lists are replaced whole by mergeTimeItem and updateHistoryTimePaged, and volatile lets
     * other threads see each new list.
     */
    volatile List<TimeItem> recordTimeItems = new ArrayList<>();
    volatile List<TimeItem> eventTimeItems = new ArrayList<>();
    volatile List<TimeItem> mergedTimeItems = new ArrayList<>();
    volatile List<TimeItemDay> timeItemDays = new ArrayList<>();
    Handler mainHandler = new Handler(Looper.getMainLooper());


    public ALCameraSdcardFileManager(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public void doSyncData() {

    }

    @Override
    public void doSyncData(ImiCallback<Void> callback) {

    }


    
    /**
     * Returns {start, end} of the given day in epoch milliseconds in the device time zone.
     * LocalTime.MAX truncates to hh:59:59.999 in millis. On a daylight-saving change the span is
     * 23 or 25 hours.
     */
    private long[] getLocalDateStartTime(LocalDate localDate) {
        LocalDateTime localDateTime = LocalDateTime.of(localDate, LocalTime.MIN);
        LocalDateTime endTime = LocalDateTime.of(localDate, LocalTime.MAX);
        return new long[]{localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                endTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()};
    }

    /**
     * Two-pointer merge of the record and event lists, each of which must already be sorted by
     * startTime. When start times tie, the event item is kept and the record item is dropped. For
     * example, records starting at 0, 10 and 20 and events starting at 10 and 15 give 0(record),
     * 10(event), 15(event), 20(record).
     */
    private void mergeTimeItem() {
        List<TimeItem> result = new ArrayList<>();
        int recordCount = recordTimeItems.size();
        int eventCount = eventTimeItems.size();
        int recordIndex = 0, eventIndex = 0;
        while (recordIndex < recordCount && eventIndex < eventCount) {
            if (recordTimeItems.get(recordIndex).startTime == eventTimeItems.get(eventIndex).startTime) {
                result.add(eventTimeItems.get(eventIndex));
                recordIndex++;
                eventIndex++;
            } else if (recordTimeItems.get(recordIndex).startTime < eventTimeItems.get(eventIndex).startTime) {
                result.add(recordTimeItems.get(recordIndex));
                recordIndex++;
            } else {
                result.add(eventTimeItems.get(eventIndex));
                eventIndex++;
            }
        }

        while (recordIndex < recordCount) {
            result.add(recordTimeItems.get(recordIndex));
            recordIndex++;
        }

        while (eventIndex < eventCount) {
            result.add(eventTimeItems.get(eventIndex));
            eventIndex++;
        }
        // 合并
        mergedTimeItems = result;
        // The day grouping is rebuilt from the new merged list, so the two stay consistent.
        timeItemDays = TimeItemDay.getTimeItemDays(mergedTimeItems);
    }

    /**
     * Clears the lists in place, so lists already handed out by getTimeItems or getTimeItemDays
     * are emptied too.
     */
    public void clearTimeItems() {
        recordTimeItems.clear();
        eventTimeItems.clear();
        mergedTimeItems.clear();
        timeItemDays.clear();
    }



    


    /**
     * start and end are epoch-millisecond strings, and a non-numeric value throws
     * NumberFormatException. The result holds timestamps from start every stepInMinutes, with end
     * added when the last step misses it. For start 0, end 1,500,000 and step 10, the result is 0,
     * 600000, 1200000 and 1500000. For end 1,200,000 the list stops at 1200000 with no duplicate.
     * stepInMinutes must be positive for the loop to advance.
     */
    public List<String> getIntervalTimeList(String start, String end, int stepInMinutes) {
        Date mStartTime = TimeUtils.millis2Date(Long.parseLong(start));
        Date mEndTime = TimeUtils.millis2Date(Long.parseLong(end));
        Date mStartDate = mStartTime;
        List<String> dateTimes = new ArrayList<>();
        while (mStartDate.getTime() <= mEndTime.getTime()) {
            dateTimes.add(String.valueOf(mStartDate.getTime()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mStartDate);
            calendar.add(Calendar.MINUTE, stepInMinutes);
            if (calendar.getTime().getTime() > mEndTime.getTime()) {
                if (!mStartDate.equals(mEndTime)) {
                    dateTimes.add(String.valueOf(mEndTime.getTime()));
                }
                mStartDate = calendar.getTime();
                continue;
            }

            mStartDate = calendar.getTime();
        }
        return dateTimes;
    }

    public void getSdCardStatus(final ImiCallback<SDCardInfo> callback, boolean reload) {

        // A cached value is delivered at once on the caller's thread. The cloud refresh below
        // still runs, so the callback then fires a second time with fresh data.
        if (mSDCardInfo != null && !reload) {
        	callback.onSuccess(mSDCardInfo);
        }

        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo)
                .updatePropertyCloud(new IPropertiesCallback<String>() {
                    @Override
                    public void onSuccess(String res) {
                        String currentUsedSDCard = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo)
                                .getStringProperty(CameraPropertiesMethod.StorageTotalCapacity, "0");
                        String currentFreeSDCard = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo)
                                .getStringProperty(CameraPropertiesMethod.StorageRemainCapacity, "0");
                        int statCode = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo)
                                .getIntProperty(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS);
                        // Capacities arrive as strings, default to "0" when absent, and are parsed
                        // as double and then truncated to long.
                        long total = (long) Double.parseDouble(currentUsedSDCard);
                        long free = (long) Double.parseDouble(currentFreeSDCard);
                        final SDCardInfo sdCardInfo = new SDCardInfo(total, 0, free, statCode);
                        mSDCardInfo = sdCardInfo;
                        // The success and failure results are both posted to the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(sdCardInfo);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(code, msg);
                            }
                        });
                    }
                });
    }

    /**
     * Scans from the newest item backwards and returns the first one that contains the timestamp,
     * or null if none does.
     */
    public synchronized TimeItem getTimeItem(long timestamp) {
        for (int i = mergedTimeItems.size() - 1; i >= 0; i--) {
            if (mergedTimeItems.get(i).contains(timestamp)) {
                return mergedTimeItems.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the item containing the timestamp, or else the next one after it. With items [0-10],
     * [20-30] and [40-50]: 35 gives [40-50], 25 gives [20-30], 5 gives [0-10], and 55 gives null.
     * A timestamp of 0 gives null.
     */
    public TimeItem getTimeItemClosed(long timestamp) {
        if (timestamp == 0) {
            return null;
        }

        if (mergedTimeItems.size() == 0) {
            return null;
        }

        TimeItem latest = mergedTimeItems.get(mergedTimeItems.size() - 1);
        if (latest.endTime <= timestamp) {
            return null;
        }

        for (int i = mergedTimeItems.size() - 1; i >= 0; i--) {
            TimeItem timeItem = mergedTimeItems.get(i);
            if (timeItem.endTime <= timestamp) {
                if (i != mergedTimeItems.size() - 1) {
                    return mergedTimeItems.get(i + 1);
                }
            }

        }
        return mergedTimeItems.get(0);
    }

    /**
     * Returns the live list, not a copy.
     */
    public synchronized List<TimeItemDay> getTimeItemDays() {

        Log.d("", "getTimeItemDays: " + timeItemDays.size());

        return timeItemDays;
    }

    public synchronized List<TimeItem> getTimeItems() {
        return mergedTimeItems;
    }

    @Override
    public String changedBroadcastAction() {
        return "com.veldevan.camera.al" + ".CameraSdcardFileManager";
    }

    /**
     * Fails any queued sync callbacks with code -2, then cancels both the pending periodic sync
     * and the timeout.
     */
    public void release() {
        onSyncFailed(-2, "");
        syncing = false;
        syncHandler.removeMessages(1);
        syncHandler.removeMessages(2);
    }

    /**
     * Day bounds are converted from milliseconds to seconds, and 128 and 0 are passed as fixed
     * paging arguments.
     */
    public void updateHistoryTimePaged(LocalDate date, ImiCallback<List<TimeItem>> imiCallback) {
        long[] dateTimes = getLocalDateStartTime(date);
        CameraManagerSDK.getClientMessage(mDeviceInfo).updateHistoryTimePaged(dateTimes[0] / 1000, dateTimes[1] / 1000, 128, 0, new ImiCallback<List<TimeSegmentedItem>>() {
            @Override
            public void onSuccess(List<TimeSegmentedItem> timeSegmentedItems) {
                List<TimeItem> mItems = new ArrayList<>();
                for (TimeSegmentedItem item : timeSegmentedItems) {
                    mItems.add(new TimeItem(item.startTime, item.endTime));
                }
                // Only the merged list is replaced here. The record list, the event list and the
                // day grouping are left unchanged. The sort uses TimeItem's natural ordering, and
                // the callback receives the same list object that is stored in the field.
                mergedTimeItems = mItems;
                Collections.sort(mergedTimeItems);
                imiCallback.onSuccess(mergedTimeItems);
            }

            @Override
            public void onFailed(int code, String msg) {
                imiCallback.onFailed(code, msg);
            }
        });
    }
}
