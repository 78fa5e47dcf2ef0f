/*
 * Implements IAlarmNetApi on the ILNetKit HTTP client to read and write the per-event push
 * notification switches of one camera. The DeviceInfo given to the constructor supplies the device
 * id and model, sent as iotId and productKey on both requests. Reading issues a GET and filters
 * the returned JSON list into EventPushSwitchState entries; writing sends a PUT with a JSON body.
 * The two private mappers convert between server event names and numeric local types and must stay
 * exact inverses so a value read can be written back. Results reach the caller only through the
 * ImiCallback, and failures always arrive as code -1 with the exception message.
 */
package com.melvenex.cameralib.alibaba.apiimpl;

import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.bean.IMIAlarmEvent;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.ui.alarm.source.AlarmSwitchResult;
import com.melvenex.cameralib.ui.alarm.source.DetectionResult;
import com.melvenex.cameralib.ui.alarm.source.IAlarmNetApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMIAlarmApiImpl implements IAlarmNetApi {
    /**
     * Log tag used by setEventPushSwitch for its response and error lines.
     */
    private String TAG = "ALAlarmApiImpl";
    /**
     * Set once in the constructor; both requests read its id and model.
     */
    private DeviceInfo mDeviceInfo;

    public IMIAlarmApiImpl(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    @Override
    public void getAlarmSwitchStatus(ImiCallback<AlarmSwitchResult> callback) {

    }

    @Override
    public void getAllEventPushSwitch(ImiCallback<List<EventPushSwitchState>> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The device is identified by iotId (device id) and productKey (model).
        params.put("iotId", mDeviceInfo.getDeviceId());
        params.put("productKey", mDeviceInfo.getModel());
        ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/notice/event/list").params(params).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String body) {
                // The anonymous TypeReference subclass keeps the generic element type, so fastjson
                // builds IMIAlarmEvent objects rather than generic maps.
                List<IMIAlarmEvent> events = JSON.parseObject(body, new TypeReference<List<IMIAlarmEvent>>() {
                });
                List<EventPushSwitchState> result = new ArrayList<>();
                for (IMIAlarmEvent item : events) {
                    // A null event name is skipped here because switching on a null String would
                    // throw NullPointerException.
                    if (item.getEvent() == null) {
                        continue;
                    }
                    int alarmType = ofAlarmTypeStr(item.getEvent());
                    // Unsupported names are dropped, so the result can be shorter than the server
                    // list; for example MOVE enabled plus one unknown name yields a single entry
                    // (1, true).
                    if (alarmType == -1) {
                        continue;
                    }
                    result.add(new EventPushSwitchState(alarmType, item.isNoticeEnabled()));
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(ILException exception) {
                // Callers cannot tell error kinds apart by code, since every failure uses -1.
                callback.onFailed(-1, exception.getMessage());
            }
        });
    }


    // Maps the server event name to the local event type, -1 if unsupported
    private int ofAlarmTypeStr(String event) {
        // Order of cases is irrelevant; the numbers must match toAlarmTypeStr, e.g. "CRY" gives 11
        // and 11 gives back "CRY".
        switch (event) {
            case "MOVE":
                return 1;
            case "SOUND":
                return 10;
            case "CRY":
                return 11;
            case "PEOPLE":
                return 3;
            default:
                return -1;
        }
    }

    @Override
    public void setEventPushSwitch(int eventType, boolean open, ImiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("iotId", mDeviceInfo.getDeviceId());
            params.put("productKey", mDeviceInfo.getModel());
            // The local type is translated to the server name, so 10 is sent as "SOUND".
            params.put("event", toAlarmTypeStr(eventType));
            params.put("noticeEnabled", open);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object is serialized to a string and sent as the body of the PUT.
        ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/notice/event/set").params(params.toString())
                .method(ILHTTPMethod.PUT).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onResponse(String response) {
                Ilog.i(TAG, "setEventPushSwitch result: " + response);
                // The raw response text is passed on unparsed.
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "setEventPushSwitch exception: " + exception.toString());
                callback.onFailed(-1, exception.getMessage());
            }
        });
    }

    /**
     * Inverse of ofAlarmTypeStr, used to build the event field of the PUT body.
     */
    private String toAlarmTypeStr(int eventType) {
        switch (eventType) {
            case 1:
                return "MOVE";
            case 11:
                return "CRY";
            case 10:
                return "SOUND";
            case 3:
                return "PEOPLE";
            default:
                // Any type without a server name falls here and is sent as an empty event name.
                return "";
        }
    }

    @Override
    public void setPeopleDetectionPushSwitch(boolean open, ImiCallback<String> callback) {

    }

    @Override
    public void getOnlyPeopleStatus(JSONArray days, ImiCallback<DetectionResult> callback) {

    }

}
