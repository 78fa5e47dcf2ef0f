/*
 * Keeps the alarm items that a remote detection service tags as showing people. filterData sends
 * the items' video ids in batches to the device's alarm API on a worker thread and waits for each
 * reply before sending the next. It drops items whose tags come back empty and finally reports the
 * survivors. The map mMapAlarm is the state shared by the batch callbacks, getAlarmItemList and
 * removeAlarmItem.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmtype;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;
import com.melvenex.cameralib.ui.alarm.source.AlarmNetApi;
import com.melvenex.cameralib.ui.alarm.source.DetectionResult;
import com.melvenex.cameralib.ui.alarm.source.IAlarmNetApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

public class AlarmTypePeople extends AlarmTypeBase {

    /**
     * Largest number of ids sent in one detection request.
     */
    public static final int MAX_SIZE = 99;
    /**
     * Items keyed by videoObject; a repeated videoObject keeps only the later item.
     */
    private Map<String, AlarmItem> mMapAlarm = new HashMap<>();
    private IAlarmNetApi mAlarmNetApi;

    public AlarmTypePeople(DeviceInfo info) {
        super(info);
        mAlarmNetApi = AlarmNetApi.create(info);
    }

    @Override
    public void filterData(final List<AlarmItem> alarmItems, final AlarmTypeDataCallback callback) {
        // Null or empty input fails synchronously on the caller's thread, without starting the
        // worker.
        if (alarmItems == null || alarmItems.size() == 0) {
            callback.onFailed(AlarmTypeDataCallback.ERROR_CODE_SIZE_NULL, "  list == null ||  list.size == 0");
            return;
        }
        mMapAlarm.clear();
        final List<Boolean> results = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Batches are half-open ranges [batchStart, batchEnd). For 250 items they are
                // [0,99), [99,198) and [198,250); 50 items give one batch, [0,50).
                int batchStart = 0;
                int totalSize = alarmItems.size();
                int batchEnd = batchStart + MAX_SIZE;
                if (totalSize < MAX_SIZE) {
                    batchEnd = totalSize;
                }
                while (batchStart < totalSize) {
                    // A fresh one-count latch per batch makes the loop wait for that batch's
                    // callback before moving on, so the requests run one at a time.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    final List<AlarmItem> batch = alarmItems.subList(batchStart, batchEnd);

                    for (int i = 0; i < batch.size(); i++) {
                        mMapAlarm.put(batch.get(i).videoObject, batch.get(i));
                    }
                    JSONArray videoObjectArray = new JSONArray();
                    for (AlarmItem alarmItem : batch) {
                        videoObjectArray.put(alarmItem.videoObject);
                    }

                    mAlarmNetApi.getOnlyPeopleStatus(videoObjectArray, new ImiCallback<DetectionResult>() {
                        @Override
                        public void onSuccess(DetectionResult response) {
                            List<DetectionResult.DetectionTagsBean> list = response.getDetectionTags();
                            for (int i = 0; i < list.size(); i++) {
                                DetectionResult.DetectionTagsBean detectionTagsBean = list.get(i);
                                List<String> tagList = detectionTagsBean.getTags();
                                // A null or empty tag list means no person was detected, so the
                                // entry under the returned file id is dropped. Ids absent from the
                                // response stay in the map.
                                if (tagList == null) {
                                    mMapAlarm.remove(detectionTagsBean.getFileId());
                                } else {
                                    // 判断标签是否有人，有人则保留
                                    if (tagList.size() == 0) {
                                        mMapAlarm.remove(detectionTagsBean.getFileId());
                                    }
                                }
                            }
                            results.add(true);
                            countDownLatch.countDown();

                        }

                        @Override
                        public void onFailed(int errorCode, String errMsg) {
                            // On a failed request the whole batch is dropped, using each item's
                            // fileId.
                            for (int i = 0; i < batch.size(); i++) {
                                mMapAlarm.remove(batch.get(i).fileId);
                            }
                            results.add(false);
                            countDownLatch.countDown();
                        }
                    });

                    try {
                        countDownLatch.await();
                        // A 10 ms pause follows each reply before the next request. If the thread
                        // is interrupted, the stack trace is printed and the loop still advances
                        // to the next batch.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    batchStart = batchEnd;
                    batchEnd = batchEnd + MAX_SIZE;
                    if (batchEnd >= totalSize) {
                        batchEnd = totalSize;
                    }
                }
                // The final result is delivered from the worker thread, not the caller's thread.
                if (callback != null) {
                    callback.onSuccess(getAlarmItemList());
                }
            }
        }).start();
    }

    @Override
    public List<AlarmItem> getAlarmItemList() {

        // Returns a new list in HashMap order rather than input order, and retags each kept item
        // as PEOPLE on the shared item objects.
        Collection<AlarmItem> values = mMapAlarm.values();
        List<AlarmItem> alarmItemList = new ArrayList<>(values);
        for (AlarmItem alarmItem : alarmItemList) {
            alarmItem.alarmType = AlarmType.PEOPLE;
        }
        return alarmItemList;
    }

    @Override
    public int removeAlarmItem(String videoObject) {
        // Returns 0 whether or not the id was present.
        mMapAlarm.remove(videoObject);
        return 0;
    }
}
