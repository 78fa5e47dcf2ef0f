/*
 * Keeps a device's timers as timing scenes on the device cloud. Each timer becomes one scene whose
 * triggers hold one or two cron timer triggers under a logical/or node, with one setProperty
 * action per trigger. getDeviceAutoList fetches the scene list and then each scene's details in
 * parallel, converts them with fromScene, and records the scene ids in list order once all details
 * have arrived. removeAuto looks a scene up by that index, so it can only find one after a list
 * has completed. settingAuto goes the other way through toScene and picks create or update by
 * whether the timer carries a scene id; every call goes through request.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.veldevan.independent.iot.ICommAutoManager;
import com.google.gson.Gson;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.utils.CorntabUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 自动化管理协议实现类
 */
public class TelveLiaAutoManager implements ICommAutoManager {

    private Gson gson = new Gson();

    /**
     * A device's timers are timing scenes of the device cloud, the API that the automation module
     * names (scene/timing/...). One timer is one scene: its start time and action are the first
     * timer trigger and action, its end time and action the second. The timer id that the pages
     * hand back is the timer's place in the last list; the scene ids are kept here by it.
     */
    private static final String SCENE_TIMING_LIST_GET = "scene/timing/list/get";
    private static final String SCENE_TIMING_INFO_GET = "scene/timing/info/get";
    private static final String SCENE_TIMING_CREATE = "/scene/timing/create";
    private static final String SCENE_TIMING_UPDATE = "/scene/timing/update";
    private static final String SCENE_TIMING_DELETE = "/scene/timing/delete";
    private static final String API_VERSION = "1.0.5";
    private static final String ID_TYPE = "DEVICE";

    /**
     * Scene ids of the last completed list, in list order, so entry n is the scene of timer n;
     * read and replaced only while holding a lock on this list, together with mListDeviceId.
     */
    private final List<String> mSceneIds = new ArrayList<>();
    /**
     * Device whose scenes mSceneIds holds; removeAuto takes the device from here because it
     * receives only an index.
     */
    private String mListDeviceId;

    /**
     * Sends params as a MODEL_2 request at API_VERSION and passes the raw response string on; on
     * failure the ILException's code and message go to callback.onFailed.
     */
    private static void request(String path, Map<String, Object> params, ImiCallback<String> callback) {
        ILNetItem item = new ILNetItem.Builder().apiUrl(path).model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION).params(params).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Every scene call names the device as the associated id with idType DEVICE; callers add their
     * own keys to the returned mutable map.
     */
    private static Map<String, Object> sceneParams(String deviceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("associatedId", deviceId);
        params.put("idType", ID_TYPE);
        return params;
    }

    /**
     * Linux cron "minute hour day month weekdays": a timer with no weekday runs once, on its day.
     */
    static String toCron(CorntabUtils.CorntabParam time) {
        // Weekday i is included when weeks[i] is true, and the chosen indexes are joined by
        // commas, e.g. true at 1 and 3 gives "1,3".
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < time.weeks.length; i++) {
            if (time.weeks[i]) {
                days.append(days.length() == 0 ? "" : ",").append(i);
            }
        }
        // With no weekday chosen the timer fires once, pinned to day and month, e.g. minute 30,
        // hour 7, day 5, month 6 gives "30 7 5 6 *".
        if (days.length() == 0) {
            return time.minute + " " + time.hour + " " + time.day + " " + time.month + " *";
        }
        // A repeating timer leaves day and month as wildcards, e.g. "30 7 * * 1,3".
        return time.minute + " " + time.hour + " * * " + days;
    }

    /**
     * Reverses toCron: expects five whitespace-separated fields, with minute and hour always
     * numeric.
     */
    static CorntabUtils.CorntabParam fromCron(String cron) {
        CorntabUtils.CorntabParam time = new CorntabUtils.CorntabParam();
        String[] fields = cron.trim().split("\\s+");
        time.minute = Integer.parseInt(fields[0]);
        time.hour = Integer.parseInt(fields[1]);
        // A "*" day field leaves day and month at the CorntabParam defaults, which is what toCron
        // writes for repeating timers.
        if (!"*".equals(fields[2])) {
            time.day = Integer.parseInt(fields[2]);
            time.month = Integer.parseInt(fields[3]);
        }
        // Each comma-separated weekday number is set through setWeekday, so "30 7 * * 1,3" gives
        // minute 30, hour 7 and weekdays 1 and 3.
        if (!"*".equals(fields[4])) {
            for (String day : fields[4].split(",")) {
                time.setWeekday(Integer.parseInt(day), true);
            }
        }
        return time;
    }

    /**
     * The cron is sent with the phone's default time zone ID as read when the trigger is built.
     */
    private static JSONObject timerTrigger(CorntabUtils.CorntabParam time) {
        JSONObject params = new JSONObject();
        params.put("cron", toCron(time));
        params.put("cronType", "linux");
        params.put("timezoneID", TimeZone.getDefault().getID());
        JSONObject item = new JSONObject();
        item.put("uri", "trigger/timer");
        item.put("status", 1);
        item.put("params", params);
        return item;
    }

    /**
     * Builds an action that sets property method to value on device iotId; toScene fills it from
     * the on or off method and param of AutomationInfo.
     */
    private static JSONObject propertyAction(String iotId, String method, Object value) {
        JSONObject params = new JSONObject();
        params.put("iotId", iotId);
        params.put("propertyName", method);
        params.put("propertyValue", value);
        JSONObject action = new JSONObject();
        action.put("uri", "action/device/setProperty");
        action.put("params", params);
        return action;
    }

    /**
     * The trigger and action arrays are built in step, so trigger i goes with action i; fromScene
     * reads them back by that same pairing.
     */
    private Map<String, Object> toScene(AutomationInfo info) {
        Map<String, Object> params = sceneParams(info.getDeviceId());
        JSONArray triggers = new JSONArray();
        JSONArray actions = new JSONArray();
        triggers.add(timerTrigger(info.getStartTime()));
        actions.add(propertyAction(info.getDeviceId(), info.getOn_method(), info.getOn_param()));
        // The end trigger and off action are added only when the end is enabled, so a scene has
        // one or two pairs.
        if (info.isTimerEndEnabled()) {
            triggers.add(timerTrigger(info.getEndTime()));
            actions.add(propertyAction(info.getDeviceId(), info.getOff_method(), info.getOff_param()));
        }
        // Both timer triggers go under a single logical/or node, which is stored as the scene's
        // triggers.
        JSONObject or = new JSONObject();
        or.put("uri", "logical/or");
        or.put("params", new JSONObject());
        or.put("items", triggers);
        params.put("triggers", or);
        params.put("actions", actions);
        params.put("enable", info.isTimerEnabled());
        params.put("name", info.getName());
        return params;
    }

    /**
     * Rebuilds a timer from scene details; timerId is the scene's index in the list, and identify
     * holds the scene id that settingAuto later uses to update it.
     */
    private static AutomationInfo fromScene(String deviceId, int timerId, JSONObject scene) {
        AutomationInfo info = new AutomationInfo();
        info.setTimerId(timerId);
        info.setDeviceId(deviceId);
        info.setIdentify(scene.getString("sceneId"));
        info.setName(scene.getString("name"));
        info.setTimerEnabled(scene.getBooleanValue("enable"));
        info.setPushEnabled(true);
        JSONObject triggers = scene.getJSONObject("triggers");
        JSONArray items = triggers == null ? null : triggers.getJSONArray("items");
        JSONArray actions = scene.getJSONArray("actions");
        // At most the first two triggers are read: index 0 gives the start time and on action,
        // index 1 the end time and off action.
        for (int i = 0; items != null && i < items.size() && i < 2; i++) {
            CorntabUtils.CorntabParam time = fromCron(items.getJSONObject(i).getJSONObject("params").getString("cron"));
            // A trigger with no action at its index gets an empty object, so its method and param
            // stay null.
            JSONObject action = actions == null || actions.size() <= i ? new JSONObject()
                    : actions.getJSONObject(i).getJSONObject("params");
            if (i == 0) {
                info.setStartTime(time);
                info.setTimerStartEnabled(true);
                info.setOn_method(action.getString("propertyName"));
                info.setOn_param(action.getString("propertyValue"));
            } else {
                info.setEndTime(time);
                info.setTimerEndEnabled(true);
                info.setOff_method(action.getString("propertyName"));
                info.setOff_param(action.getString("propertyValue"));
            }
        }
        return info;
    }

    @Override
    public void updateAuto(AutomationInfo automationInfo, ImiCallback callback) {
    }

    /**
     * The device's timing scenes, then each one's triggers and actions, in the list's order.
     */
    @Override
    public void getDeviceAutoList(String iotId, ImiCallback<List<AutomationInfo>> callback) {
        Map<String, Object> params = sceneParams(iotId);
        // Only the first page, up to 15 scenes, is requested.
        params.put("pageNo", 1);
        params.put("pageSize", 15);
        request(SCENE_TIMING_LIST_GET, params, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // List entries are read only for their id; a missing scenes array counts as an
                // empty list.
                JSONArray scenes = JSON.parseObject(result).getJSONArray("scenes");
                List<String> ids = new ArrayList<>();
                for (int i = 0; scenes != null && i < scenes.size(); i++) {
                    ids.add(scenes.getJSONObject(i).getString("id"));
                }
                // One slot per scene, filled by index so the result keeps list order whatever
                // order the replies come in; the array also serves as the lock for filling it.
                AutomationInfo[] timers = new AutomationInfo[ids.size()];
                // With no scenes, no detail reply will arrive, so the empty list is delivered here
                // and the loop below runs zero times.
                if (ids.isEmpty()) {
                    listed(iotId, ids, timers, callback);
                }
                for (int i = 0; i < ids.size(); i++) {
                    final int index = i;
                    Map<String, Object> info = sceneParams(iotId);
                    info.put("sceneId", ids.get(i));
                    request(SCENE_TIMING_INFO_GET, info, new ImiCallback<String>() {
                        @Override
                        public void onSuccess(String scene) {
                            synchronized (timers) {
                                timers[index] = fromScene(iotId, index, JSON.parseObject(scene));
                                // The reply that fills the last empty slot delivers the list;
                                // fromScene never returns null, so once every reply has succeeded
                                // no slot is left empty.
                                if (!Arrays.asList(timers).contains(null)) {
                                    listed(iotId, ids, timers, callback);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            // A failed detail request reports the failure, and its slot stays
                            // null, so the list is not delivered afterwards.
                            callback.onFailed(code, msg);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * The ids are published under the lock before the callback runs, so removeAuto sees the new
     * indexes as soon as the caller does; the caller receives a new ArrayList built from the
     * array.
     */
    private void listed(String iotId, List<String> ids, AutomationInfo[] timers, ImiCallback<List<AutomationInfo>> callback) {
        synchronized (mSceneIds) {
            mListDeviceId = iotId;
            mSceneIds.clear();
            mSceneIds.addAll(ids);
        }
        callback.onSuccess(new ArrayList<>(Arrays.asList(timers)));
    }

    /**
     * A timer that has a scene (one from the list) is updated, a new one created.
     */
    @Override
    public void settingAuto(AutomationInfo automationInfo, ImiCallback callback) {
        // fromScene sets identify to the scene id, so a null or empty identify means the timer did
        // not come from a list.
        Map<String, Object> params = toScene(automationInfo);
        String sceneId = automationInfo.getIdentify();
        if (TextUtils.isEmpty(sceneId)) {
            request(SCENE_TIMING_CREATE, params, callback);
        } else {
            params.put("sceneId", sceneId);
            request(SCENE_TIMING_UPDATE, params, callback);
        }
    }

    @Override
    public void operateAuto(AutomationInfo automationInfo, ImiCallback  callback) {
    }

    @Override
    public void removeAuto(int automationInfoId, ImiCallback<String> callback) {
        // The index and the device are read under one lock so both come from the same list; the
        // delete request itself is sent outside the lock.
        Map<String, Object> params;
        synchronized (mSceneIds) {
            // An index outside the last list, including any call made before a list has completed,
            // fails with -1 and sends no request.
            if (automationInfoId < 0 || automationInfoId >= mSceneIds.size()) {
                callback.onFailed(-1, "no timer " + automationInfoId);
                return;
            }
            params = sceneParams(mListDeviceId);
            params.put("sceneId", mSceneIds.get(automationInfoId));
        }
        request(SCENE_TIMING_DELETE, params, callback);
    }

}
