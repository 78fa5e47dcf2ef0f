/*
 * Keeps the timeline of recordings on one device's SD card and runs batch delete and save
 * operations on them. A sync asks the client message object for the remote time items, merges them
 * with the local list by start time into mergedTimeItems, and regroups the result into per-day
 * buckets in timeItemDays; the lookup methods then read only the merged list. Deletes and saves
 * run on a new thread that sends up to 50 items per request and waits for each reply before
 * sending the next. As batches succeed, the thread updates the items and posts a change notice on
 * syncHandler. SD card capacity and status are fetched through the device properties and cached in
 * mSDCardInfo.
 */
package com.melvenex.cameralib.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeItemDay;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.utils.AppCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSdcardFileManager extends BaseFileLoadManager {

    /**
     * Holds the last SD card info parsed by getSdCardStatus; it is dropped again when the status
     * call fails with AppCode.ERROR_SD_NO.
     */
    public SDCardInfo mSDCardInfo;

    /**
     * mergedTimeItems and timeItemDays are swapped for new lists on each merge rather than edited,
     * so they are volatile; a reader that keeps a reference still sees the old list after a sync.
     */
    volatile List<TimeItem> remoteTimeItems = new ArrayList<>();
    volatile List<TimeItem> localTimeItems = new ArrayList<>();
    volatile List<TimeItem> mergedTimeItems = new ArrayList<>();
    volatile List<TimeItemDay> timeItemDays = new ArrayList<>();

    /**
     * Used by getSdCardStatus to deliver its results on the main looper's thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public CameraSdcardFileManager(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }



    @Override
    public String changedBroadcastAction() {
        return "com.veldevan.camera.CameraSdcardFileManager";
    }

    /**
     * Two-pointer merge of the remote and local items, both taken as sorted by ascending
     * startTime. On an equal start the local entry wins and both pointers advance. For example,
     * remote starts 10, 20, 30 and local starts 20, 40 give 10 (remote), 20 (local), 30 (remote),
     * 40 (local). The result is built in a new list and assigned only at the end, so readers never
     * see a half-built list.
     */
    private void mergeTimeItem() {
        List<TimeItem> mergedTimeItems = new ArrayList<>();
        final int remoteSize = remoteTimeItems.size();
        int remoteIndex = 0;
        final int localSize = localTimeItems.size();
        int localIndex = 0;
        while (remoteIndex < remoteSize
                && localIndex < localSize) {
            if (remoteTimeItems.get(remoteIndex).startTime == localTimeItems.get(localIndex).startTime) {
                mergedTimeItems.add(localTimeItems.get(localIndex));
                remoteIndex++;
                localIndex++;
                continue;
            }
            if (remoteTimeItems.get(remoteIndex).startTime < localTimeItems.get(localIndex).startTime) {
                mergedTimeItems.add(remoteTimeItems.get(remoteIndex));
                remoteIndex++;
            } else {
                mergedTimeItems.add(localTimeItems.get(localIndex));
                localIndex++;
            }
        }
        while (remoteIndex < remoteSize) {
            mergedTimeItems.add(remoteTimeItems.get(remoteIndex));
            remoteIndex++;
        }
        while (localIndex < localSize) {
            mergedTimeItems.add(localTimeItems.get(localIndex));
            localIndex++;
        }
        this.mergedTimeItems = mergedTimeItems;
        // The day groups are rebuilt from the new merged list so the two stay consistent.
        this.timeItemDays = TimeItemDay.getTimeItemDays(this.mergedTimeItems);
    }

    /**
     * Empties the current lists in place, including any list a reader got earlier from
     * getTimeItems or getTimeItemDays.
     */
    public void clearTimeItems() {
        this.remoteTimeItems.clear();
        this.localTimeItems.clear();
        this.mergedTimeItems.clear();
        this.timeItemDays.clear();
    }

    /**
     * Fails at once through the callback for a null or empty list. Otherwise all the work,
     * including the final callback, happens on a new background thread rather than the caller's
     * thread.
     */
    public void deleteSdCardFile(final List<TimeItem> timeItems, final ImiCallback<JSONObject> callback) {
        if (timeItems == null || timeItems.size() == 0) {
            if (callback != null) {
                callback.onFailed(-1,"");
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Boolean> results = new ArrayList<>();
                int listSize = 50;
                int size = timeItems.size();
                // Batches are [from, end) windows of at most 50 items; for example, 120 items give
                // [0,50), then [50,100), then [100,120).
                int end = size < listSize ? size : listSize;
                int from = 0;

                // delete in batches of up to 50 items, waiting for each result
                while (from < size) {
                    CountDownLatch latch = new CountDownLatch(1);
                    List<TimeItem> batch = timeItems.subList(from, end);
                    JSONArray jsonArray = new JSONArray();
                    for (int j = 0; j < batch.size(); j++) {
                        // Each file is sent as its startTime divided by 1000, turning milliseconds
                        // into whole seconds cast to int.
                        jsonArray.put((int) (batch.get(j).startTime / 1000));
                    }

                    String action;
                    // The first item's saved flag picks the action for the whole batch, so a batch
                    // that mixes saved and unsaved items is sent under a single action.
                    if (batch.get(0).isSaveFile != 0) {
                        action = "deleteSaveVideo";
                    } else {
                        action = "deleteVideo";
                    }
                    callMethod(action, jsonArray, new ImiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // On success the batch is removed from the merged timeline, and the
                            // download manager drops the same items.
                            deleteTimeItems(batch);
                            CameraManagerSDK.getDownloadSdCardFileManager(mDeviceInfo).deleteDownload(batch);
                            results.add(true);
                            latch.countDown();
                        }

                        @Override
                        public void onFailed(int failCode, String message) {
                            results.add(false);
                            latch.countDown();
                        }
                    });

                    try {
                        // Blocks this worker until the reply arrives, so batches go out one at a
                        // time; an interrupt is only printed and the loop moves on.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    int nextEnd;
                    if (end + listSize >= size) {
                        nextEnd = size;
                    } else {
                        nextEnd = end + listSize;
                    }

                    // Each batch adds one result, which is taken out here. A false result stops
                    // the loop and reports failure, while earlier batches stay deleted. An empty
                    // list, as after an interrupted wait, counts as success.
                    if (!results.isEmpty() && !results.remove(0)) {
                        if (callback != null) {
                            callback.onFailed(-1,"");
                        }
                        return;
                    }
                    from = end;
                    end = nextEnd;
                }

                if (callback != null) {
                    callback.onSuccess(new JSONObject());
                }

            }
        }).start();
    }


    /**
     * For each given item, removes the last equal entry in the merged list (scanning from the
     * end), then rebuilds the day groups. Items that are not found are skipped. The change notice
     * is posted to syncHandler rather than sent from the caller's thread.
     */
    public synchronized void deleteTimeItems(List<TimeItem> timeItems) {
        if (timeItems == null) {
            return;
        }
        for (int i = timeItems.size() - 1; i >= 0; i--) {
            TimeItem timeItem = timeItems.get(i);
            for (int j = mergedTimeItems.size() - 1; j >= 0; j--) {
                if (timeItem.equals(mergedTimeItems.get(j))) {
                    Log.d("deleteTime", "delete " + timeItem.startTime);
                    mergedTimeItems.remove(j);
                    break;
                }
            }
        }
        this.timeItemDays = TimeItemDay.getTimeItemDays(this.mergedTimeItems);
        syncHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        });
    }

    /**
     * Null or empty remote data clears every list instead of merging, so the timeline ends up
     * empty. Either way the base class is told the sync succeeded. Failures are logged and passed
     * to onSyncFailed with their code.
     */
    @Override
    public void doSyncData() {
        ImiCallback<List<TimeItem>> callback = new ImiCallback<List<TimeItem>>() {
            @Override
            public void onSuccess(List<TimeItem> data) {
                if (data != null && data.size() > 0) {
                    remoteTimeItems = data;
                    mergeTimeItem();
                } else {
                    clearTimeItems();
                }
                CameraSdcardFileManager.this.onSyncSuccess();
            }

            @Override
            public void onFailed(int failCode, String message) {
                Log.e("CameraSdcardFileManager", "onFailed: " + message);
                CameraSdcardFileManager.this.onSyncFailed(failCode, message);
            }
        };
        CameraManagerSDK.getClientMessage(mDeviceInfo).updateHistoryTime(callback);
    }

    /**
     * With a cached value and no forced refresh, the callback gets the cache at once, yet the
     * device is still queried. The callback can therefore be called a second time with fresh data
     * or with an error.
     */
    public void getSdCardStatus(final ImiCallback<SDCardInfo> callback, boolean forceRefresh) {
        if (mSDCardInfo != null && !forceRefresh) {
            callback.onSuccess(mSDCardInfo);
        }
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).callMethod(CameraPropertiesMethod.getSdCardStatus, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A non-empty "error" field means the reply carries an error object with a
                    // code and a message instead of a result.
                    if (!TextUtils.isEmpty(jsonObject.optString("error"))) {
                        JSONObject error = jsonObject.getJSONObject("error");
                        final int errorCode = error.optInt("code");
                        final String message = error.optString("message");
                        callback.onFailed(errorCode, message);
                    } else {
                        JSONArray result = jsonObject.getJSONArray("result");
                        // The result array is read by position as total, used, free and status; a
                        // null slot becomes 0, or -1 for status.
                        long total = result.isNull(0) ? 0 : result.getLong(0);
                        long used = result.isNull(1) ? 0 : result.getLong(1);
                        long free = result.isNull(2) ? 0 : result.getLong(2);
                        int status = result.isNull(3) ? -1 : result.getInt(3);
                        final SDCardInfo sdCardInfo = new SDCardInfo(total, used, free, status);
                        // The cache is updated before the callback is posted to the main thread.
                        mSDCardInfo = sdCardInfo;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(sdCardInfo);
                            }
                        });
                    }
                } catch (final JSONException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(-1, e.toString());
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, final String message) {
                // Only the no-card code clears the cache; other failures keep the last known info.
                if (code == AppCode.ERROR_SD_NO) {
                    mSDCardInfo = null;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * Scans from the end, so when items overlap, the one latest in the list that contains the time
     * is returned; returns null when none contains it.
     */
    public synchronized TimeItem getTimeItem(long time) {
        for (int i = mergedTimeItems.size() - 1; i >= 0; i--) {
            if (mergedTimeItems.get(i).contains(time)) {
                return mergedTimeItems.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the item that contains the time or, failing that, the next item after it. Returns
     * null for time 0, for an empty list, or for a time at or past the last item's end. For
     * example, with items 0–10, 20–30, 40–50 and a time of 15 or 25, the scan from the end first
     * finds 0–10 ending at or before the time and returns 20–30. A time of 5 finds no such item
     * and falls through to the first item.
     */
    public synchronized TimeItem getTimeItemClosed(long time) {
        if (time == 0) {
            return null;
        }

        if (mergedTimeItems.size() == 0) {
            return null;
        }

        if (mergedTimeItems.get(mergedTimeItems.size() - 1).endTime <= time) {
            return null;
        }

        for (int i = mergedTimeItems.size() - 1; i >= 0; i--) {
            if (mergedTimeItems.get(i).endTime <= time) {
                if (i != mergedTimeItems.size() - 1) {
                    return mergedTimeItems.get(i + 1);
                }
            }
        }

        return mergedTimeItems.get(0);
    }


    public synchronized List<TimeItemDay> getTimeItemDays() {
        Log.d("", "getTimeItemDays: " + timeItemDays.size());
        return this.timeItemDays;
    }

    /**
     * Gives the start of the item at that time in whole seconds, or 0 when no item contains it.
     */
    public synchronized int getTimeItemTime(long time) {
        TimeItem timeItem = this.getTimeItem(time);
        if (timeItem != null) {
            return (int) (timeItem.startTime / 1000);
        }
        return 0;
    }

    /**
     * A zero length means a point lookup through getTimeItem. Otherwise every item that overlaps
     * from to from+timeInMilli, bounds included, is collected in reverse list order. For example,
     * from 100 with length 50 keeps an item spanning 140–200 but skips one starting at 160.
     */
    public synchronized List<TimeItem> getTimeItems(long from, long timeInMilli) {
        List<TimeItem> timeItems = new ArrayList<>();
        if (timeInMilli == 0) {
            TimeItem timeItem = getTimeItem(from);
            if (timeItem != null) {
                timeItems.add(timeItem);
            }
        } else {
            long to = from + timeInMilli;
            for (int i = mergedTimeItems.size() - 1; i >= 0; i--) {
                if (mergedTimeItems.get(i).startTime > to
                        || mergedTimeItems.get(i).getEndTime() < from) {
                    continue;
                } else {
                    timeItems.add(mergedTimeItems.get(i));
                    Log.d("deleteTime", "get " + mergedTimeItems.get(i).startTime);
                }
            }
        }
        return timeItems;
    }

    /**
     * Reports the sync as failed with code -2, clears the syncing flag, and removes pending
     * messages 1 and 2 from syncHandler.
     */
    public void release() {
        onSyncFailed(-2, "");
        this.syncing = false;
        syncHandler.removeMessages(1);
        syncHandler.removeMessages(2);
    }

    /**
     * Runs like deleteSdCardFile, in batches of up to 50 on a new thread, but only items whose
     * isSaveFile is 0 are sent.
     */
    public void saveSdCardFile(final List<TimeItem> timeItems, final ImiCallback<JSONObject> callback) {
        if (timeItems == null || timeItems.size() == 0) {
            if (callback != null) {
                callback.onFailed(-1,"");
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Boolean> operateResult = new ArrayList<>();
                int listSize = 50;
                int size = timeItems.size();
                int end = size < listSize ? size : listSize;
                int from = 0;
                // save in batches of up to 50 items, waiting for each result
                while (from < size) {
                    CountDownLatch latch = new CountDownLatch(1);
                    List<TimeItem> batch = timeItems.subList(from, end);

                    JSONArray jsonArray = new JSONArray();
                    for (int j = 0; j < batch.size(); j++) {
                        if (batch.get(j).isSaveFile == 0) {
                            jsonArray.put((int) (batch.get(j).startTime / 1000));
                        }
                    }

                    // A batch whose items are all saved already ends the whole run as a failure,
                    // even when earlier batches were saved.
                    if (jsonArray.length() == 0) {
                        if (callback != null) {
                            callback.onFailed(-1,"");
                        }
                        return;
                    }

                    String action = "saveVideo";
                    callMethod(action, jsonArray, new ImiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // Marks the whole batch as saved locally, including items that were
                            // already saved and so were not sent.
                            CameraSdcardFileManager.this.saveTimeItems(batch);
                            operateResult.add(true);
                            latch.countDown();
                        }

                        @Override
                        public void onFailed(int failCode, String message) {
                            operateResult.add(false);
                            latch.countDown();
                        }
                    });

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    int nextEnd;
                    if (end + listSize >= size) {
                        nextEnd = size;
                    } else {
                        nextEnd = end + listSize;
                    }

                    if (!operateResult.isEmpty() && !operateResult.remove(0)) {
                        if (callback != null) {
                            callback.onFailed(-1,"");
                        }
                        return;
                    }
                    from = end;
                    end = nextEnd;
                }
                if (callback != null) {
                    callback.onSuccess(new JSONObject());
                }
            }
        }).start();
    }

    /**
     * Flags the given objects as saved in place; the merged list sees the change only where it
     * holds those same objects. The day groups are not rebuilt; only the change notice is posted.
     */
    public synchronized void saveTimeItems(List<TimeItem> timeItems) {
        if (timeItems == null) {
            return;
        }
        for (int i = timeItems.size() - 1; i >= 0; i--) {
            timeItems.get(i).isSaveFile = 1;
        }

        syncHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        });
    }



    /**
     * Does the same merge or clear as doSyncData(), but reports the outcome to the given callback
     * instead of onSyncSuccess or onSyncFailed.
     */
    @Override
    public void doSyncData(ImiCallback<Void> callback) {
        ImiCallback<List<TimeItem>> callbackRe = new ImiCallback<List<TimeItem>>() {
            @Override
            public void onSuccess(List<TimeItem> data) {
                if (data != null && data.size() > 0) {
                    remoteTimeItems = data;
                    mergeTimeItem();
                } else {
                    clearTimeItems();
                }
               callback.onSuccess(null);
            }

            @Override
            public void onFailed(int failCode, String message) {
                Log.e("CameraSdcardFileManager", "onFailed: " + message);
                callback.onFailed(failCode,message);
            }
        };
        CameraManagerSDK.getClientMessage(mDeviceInfo).updateHistoryTime(callbackRe);
    }

    /**
     * Returns the live merged list, not a copy; the next merge replaces it with a new list.
     */
    public synchronized List<TimeItem> getTimeItems() {
        return mergedTimeItems;
    }


    private void callMethod(String method, JSONArray params, final ImiCallback<JSONObject> callback) {}

}
