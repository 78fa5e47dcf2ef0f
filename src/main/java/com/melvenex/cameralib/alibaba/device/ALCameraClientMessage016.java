/*
 * Drives one camera through IPCManager's device handle for its deviceId: it sets stream quality,
 * pages through the card recording list and the record time segments, and sends pan-tilt commands,
 * turning each SDK callback into the caller's ImiCallback or IClientMessageCallback.
 * updateHistoryTime walks the card list backward on a pool thread by calling updateHistoryPaged
 * again and again and waiting on a latch for each page. The two share hasMoreCardVideo and
 * cardEndTime, and each page lowers cardEndTime so the next request ends before the oldest
 * recording seen. Unsupported features are the keys of the map that notSupportMap() returns at
 * construction.
 */
package com.melvenex.cameralib.alibaba.device;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventOption;
import com.melvenex.cameralib.device.ICameraClientMessage;
import com.melvenex.cameralib.device.IClientMessageCallback;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeSegmentedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ALCameraClientMessage016 implements ICameraClientMessage {

    private String TAG = ALCameraClientMessage016.class.getSimpleName();

    private DeviceInfo mDeviceInfo;

    /**
     * Loop flag for updateHistoryTime: set true before the scan and cleared by the page callback
     * on a short, empty or failed page.
     */
    private boolean hasMoreCardVideo;
    /**
     * Upper bound, in seconds, for the next card page; updateHistoryTime seeds it with the current
     * time and updateHistoryPaged lowers it to the earliest BeginTime seen.
     */
    private long cardEndTime;

    /**
     * A key present here means unsupported; isSupport checks only containsKey and ignores the
     * Boolean values.
     */
    private Map<String, Boolean> notSupportMap = new HashMap<>();

    private EventOption mDevOption;

    /**
     * Step value sent with each directional PTZ move.
     */
    private final int DEFAULT_STEP = 0;

    public ALCameraClientMessage016(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        // Calls the overridable notSupportMap(): here it returns the field's own empty map, while
        // a subclass override replaces it with its own entries, which isSupport then consults.
        notSupportMap = notSupportMap();
        mDevOption = EventOption.getDevOption(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
    }

    @Override
    public boolean isSupport(String key) {
        Log.d(TAG, "isSupportisSupport: " + notSupportMap.toString());
        if (notSupportMap.containsKey(key)) {
            return false;
        }
        return true;
    }

    @Override
    public Map<String, Boolean> notSupportMap() {
        return notSupportMap;
    }

    /**
     * 清晰度
     */
    @Override
    public void setQuality(int quality, ImiCallback<Void> callback) {
        // Sends quality as the StreamVideoQuality property; success is reported with null, failure
        // with the exception code and its toString text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("StreamVideoQuality", quality);
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).setProperties(map, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.toString());
            }
        });
    }

    /**
     * 分页获取历史视频的开始结束时间
     */
    @Override
    public void updateHistoryPaged(long startTime, long endTime, int pageSize, int eventListType, ImiCallback<List<TimeItem>> callback) {
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).queryCardRecordList(startTime, endTime, pageSize, eventListType, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONArray array = ((JSONObject) result).getJSONArray("RecordList");
                    if (array != null) {
                        List<TimeItem> items = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            // Record times arrive in seconds and are stored in milliseconds, so a
                            // BeginTime of "1200" becomes 1200000.
                            long beginTime = Long.parseLong(json.getString("BeginTime")) * 1000;
                            long endTime = Long.parseLong(json.getString("EndTime")) * 1000;
                            TimeItem item = new TimeItem(beginTime, endTime);
                            item.fileName = json.getString("FileName");
                            item.fileSize = json.getInteger("Size");
                            item.recordType = json.getInteger("Type");
                            items.add(item);
                            long endTimeSecond = Long.parseLong(json.getString("BeginTime"));

                            // cardEndTime keeps the smallest BeginTime in seconds: starting from
                            // 5000, records beginning at 4800 and 4600 leave it at 4600, so the
                            // next page from updateHistoryTime ends at 4599.
                            if (cardEndTime > endTimeSecond) {
                                cardEndTime = endTimeSecond;
                            }
                        }
                        // A missing RecordList and any parse error are reported through onFailed.
                        callback.onSuccess(items);
                    } else {
                        callback.onFailed(-1, "RecordList missing");
                    }

                } catch (Exception e) {
                    callback.onFailed(-1, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }
        });
    }

    @Override
    public void updateHistoryTime(ImiCallback<List<TimeItem>> callback) {
        // Runs on the SDK's default pool because the loop blocks on one latch per page; the
        // callback is invoked on that pool thread with the pages joined in fetch order, each page
        // older than the one before.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                List<TimeItem> items = new ArrayList<>();
                hasMoreCardVideo = true;
                // Seeds the scan with the current time in seconds, so the first request ends one
                // second before now.
                cardEndTime = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
                while (hasMoreCardVideo) {
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    // Requests from second 10 up to one second before the oldest BeginTime of the
                    // previous page, 10 records at a time, with list type 0.
                    updateHistoryPaged(10, cardEndTime - 1, 10, 0, new ImiCallback<List<TimeItem>>() {
                        @Override
                        public void onSuccess(List<TimeItem> timeItems) {
                            // An empty page ends the loop; a page of fewer than 10 stops it,
                            // and a full page of 10 keeps it going.
                            if (timeItems.size() != 0) {
                                hasMoreCardVideo = timeItems.size() < 10 ? false : true;
                            } else {
                                hasMoreCardVideo = false;
                            }
                            items.addAll(timeItems);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onFailed(int i, String s) {
                            // A failed page releases the latch and ends the scan, so the pages
                            // fetched so far are delivered.
                            hasMoreCardVideo = false;
                            countDownLatch.countDown();
                        }
                    });
                    try {
                        // Blocks until the page callback counts down, so hasMoreCardVideo and
                        // cardEndTime are updated before the loop tests them again.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                callback.onSuccess(items);
            }
        });

    }

    @Override
    public void downloadClientFile(int fileType, byte[] date, IDownloadFileCallback downloadFileCallback) {


    }

    @Override
    public void updateHistoryTimePaged(long startTime, long endTime, int pageType, int pageSize
            , ImiCallback<List<TimeSegmentedItem>> callback) {
        Ilog.d("updateHistoryTimePaged", "updateHistoryTimePaged" + startTime + " endTime " + endTime);
        // Turns each TimeList entry's BeginTime and EndTime from seconds into milliseconds and
        // keeps its Type alongside them in a TimeSegmentedItem.
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).queryQueryRecordTimeList(startTime, endTime, pageType, pageSize, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONArray array = ((JSONObject) result).getJSONArray("TimeList");
                    if (array != null) {
                        List<TimeSegmentedItem> items = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            long beginTime = Long.parseLong(json.getString("BeginTime")) * 1000;
                            long endTime = Long.parseLong(json.getString("EndTime")) * 1000;
                            Integer type = json.getInteger("Type");
                            items.add(new TimeSegmentedItem(beginTime, endTime, type));
                        }
                        callback.onSuccess(items);
                    }
                } catch (Exception e) {
                    // As in updateHistoryPaged, a parse error here is reported to the caller.
                    callback.onFailed(-1, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }
        });

    }

    @Override
    public void controlPTZ(String direction, IClientMessageCallback<Integer> callback) {
        Map<String, Object> param = new HashMap<String, Object>();
        String url = "PTZActionControl";
        int directionInt = -1;
        // The four directions, each in a plain, long_ and continue_ form, send PTZActionControl
        // with ActionType and Step; check sends PTZCalibrate with Direction 0; stop sends
        // StopPTZAction with no parameters.
        if (direction.equals("top") || direction.equals("long_top") || direction.equals("continue_top")) {
            directionInt = ActionTypeEnum.UP.getCode();
        } else if (direction.equals("down") || direction.equals("long_down") || direction.equals("continue_down")) {
            directionInt = ActionTypeEnum.DOWN.getCode();
        } else if (direction.equals("left") || direction.equals("long_left") || direction.equals("continue_left")) {
            directionInt = ActionTypeEnum.LEFT.getCode();
        } else if (direction.equals("right") || (direction.equals("long_right") | direction.equals("continue_right"))) {
            directionInt = ActionTypeEnum.RIGHT.getCode();
        } else if (direction.equals("check")) {
            url = "PTZCalibrate";
        } else if (direction.equals("stop")) {
            url = "StopPTZAction";
        } else {
            // Any other string returns here, and the callback is never called.
            return;
        }
        // -1 marks the calibrate and stop cases, which carry no ActionType or Step; "long_left",
        // for example, gives ActionType set to LEFT's code and Step 0.
        if (directionInt != -1) {
            param.put("ActionType", directionInt);
            param.put("Step", DEFAULT_STEP);
        }
        if ("PTZCalibrate".equals(url)) {
            param.put("Direction", 0);
        }
        Log.d(TAG, "controlPTZ: param " + param.toString() + " direction " + direction + " directionInt " + directionInt);
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).openUrlRequest(url, param, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailure(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                // The device result is not passed on; 0 is reported instead.
                callback.onSuccess(0);
            }
        });
    }

    @Override
    public void controlPTZAngle(int angle, IClientMessageCallback<String> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("ActionType", 0);
        param.put("angle", angle);
        // Asks the device to slide to angle through PanoramSlide with ActionType 0; on success the
        // result is parsed with fastjson and written back out, so result.toString() has to be JSON
        // object text or parseObject throws inside this callback.
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).openUrlRequest("PanoramSlide", param, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailure(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                JSON jsonObject = JSON.parseObject(result.toString());
                callback.onSuccess(jsonObject.toJSONString());
            }
        });

    }
}
