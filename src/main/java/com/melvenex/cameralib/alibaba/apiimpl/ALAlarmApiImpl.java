/*
 * Reads and writes a camera's per-event push notification switches through the IPCManager device
 * API, using the device ID and model held in the DeviceInfo passed at construction. The model
 * picks which event IDs apply. getAllEventPushSwitch turns the device's notice list into
 * EventPushSwitchState entries keyed by type codes 1, 10 and 11. setEventPushSwitch maps those
 * same codes back to event IDs before writing. Success results are posted to the main thread
 * through ILThreadPool.MainThreadHandler.
 */
package com.melvenex.cameralib.alibaba.apiimpl;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.alibaba.apiimpl.bean.ALEventPushInfo;
import com.melvenex.cameralib.ui.alarm.source.AlarmSwitchResult;
import com.melvenex.cameralib.ui.alarm.source.DetectionResult;
import com.melvenex.cameralib.ui.alarm.source.IAlarmNetApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ALAlarmApiImpl implements IAlarmNetApi {

    //026A/036A的事件id
    public static String LV_CryEventId_026A = "27868";
    public static String LV_CryEventId_036A = "69760";
    public static String LV_MoveEventId_026A = "27867";
    public static String LV_MoveEventId_036A = "69761";
    /**
     * This ID is used for type 10 whatever the device model is.
     */
    public static String LV_lONDEventId_036A = "86484";

    /**
     * The model is compared only against IPC026_AL; any other model gets the 036A event IDs.
     */
    public static final String IPC036_AL = "a1znn6t1et8";
    public static final String IPC026_AL = "a1FKrifIRwH";
    private String TAG = ALAlarmApiImpl.class.getSimpleName();

    private DeviceInfo mDeviceInfo;

    public ALAlarmApiImpl(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    @Override
    public void getAlarmSwitchStatus(ImiCallback<AlarmSwitchResult> callback) {

    }

    @Override
    public void getAllEventPushSwitch(ImiCallback<List<EventPushSwitchState>> callback) {
        // Fetches the notice list for this device's ID; the reply string is expected to be a JSON
        // array of notice entries.
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).getDevNoticeList(new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailure: " + e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String data) {
                // The org.json parse only checks that the reply is an array; if it throws, array
                // stays null and the caller gets -799.
                JSONArray array = null;
                try {
                    array = new JSONArray(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (array == null) {
                    callback.onFailed(-799, " data null");
                    return;
                }

                // For example, a model equal to IPC026_AL gives cry ID 27868 and move ID 27867,
                // while any other model gives 69760 and 69761.
                String cryEventId = TextUtils.equals(mDeviceInfo.getModel(), IPC026_AL) ? LV_CryEventId_026A : LV_CryEventId_036A;
                String moveEventId = TextUtils.equals(mDeviceInfo.getModel(), IPC026_AL) ? LV_MoveEventId_026A : LV_MoveEventId_036A;
                String londEventId = LV_lONDEventId_036A;
                // fastjson parses the same reply a second time into typed beans for reading the
                // event ID and enabled flag.
                List<ALEventPushInfo> items = JSON.parseArray(data, ALEventPushInfo.class);
                List<EventPushSwitchState> model = new ArrayList<>();
                // Cry maps to type 11, move to 1 and the 86484 event to 10. Entries matching none
                // of these are dropped, so the list can hold fewer than three states or none.
                for (ALEventPushInfo itemInfo : items) {
                    if (TextUtils.equals(cryEventId, (itemInfo.getEventId()))) {
                        model.add(new EventPushSwitchState(11, itemInfo.isNoticeEnabled()));
                    } else if (TextUtils.equals(moveEventId, (itemInfo.getEventId()))) {
                        model.add(new EventPushSwitchState(1, itemInfo.isNoticeEnabled()));
                    } else if (TextUtils.equals(londEventId, (itemInfo.getEventId()))) {
                        model.add(new EventPushSwitchState(10, itemInfo.isNoticeEnabled()));
                    }
                }

                // Only the finished list is handed over, on the main thread.
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(model);
                    }
                });
            }
        });
    }

    @Override
    public void setEventPushSwitch(int type, boolean isOpen, ImiCallback callback) {
        // Uses the same type codes as getAllEventPushSwitch. Any other type leaves eventId as an
        // empty string, which is still passed to setDevNotice.
        String eventId = "";
        if (type == 1) {
            eventId = TextUtils.equals(mDeviceInfo.getModel(), IPC026_AL) ? LV_MoveEventId_026A : LV_MoveEventId_036A;
        } else if (type == 11) {
            eventId = TextUtils.equals(mDeviceInfo.getModel(), IPC026_AL) ? LV_CryEventId_026A : LV_CryEventId_036A;
        } else if (type == 10) {
            eventId = LV_lONDEventId_036A;
        }
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).setDevNotice(eventId, isOpen, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String s) {
                if (TextUtils.isEmpty(s)) return;
                // The caller gets the fixed string "success" on the main thread, not the device
                // reply.
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess("success");
                    }
                });
            }

        });
    }

    @Override
    public void getOnlyPeopleStatus(JSONArray model, ImiCallback<DetectionResult> callback) {

    }

    @Override
    public void setPeopleDetectionPushSwitch(boolean open, ImiCallback<String> callback) {

    }
}
