/*
 * Sends a camera's alarm requests through AlarmNetHttpApi.remote() on an IO thread and reports
 * each reply to the caller's ImiCallback. Every request carries the device id from the DeviceInfo
 * given at construction and the logged-in user's country code. All requests go through one helper
 * that turns a reply into onSuccess with its data or into onFailed. The two event push switch
 * calls are not served and fail at once.
 */
package com.melvenex.cameralib.mijia.apiimpl;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.sdk.login.LoginPlatform;
import com.melvenex.cameralib.ui.alarm.source.AlarmNetHttpApi;
import com.melvenex.cameralib.ui.alarm.source.AlarmSwitchResult;
import com.melvenex.cameralib.ui.alarm.source.DetectionResult;
import com.melvenex.cameralib.ui.alarm.source.IAlarmNetApi;
import com.melvenex.cameralib.ui.alarm.source.MiResultData;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

/**
 * Alarm settings of a non-AL camera over the camera business API (AlarmNetHttpApi): alarm switch,
 * pedestrian push switch and the people tags of alarm videos. A reply whose code is not "0" goes
 * to onFailed.
 */
public class MJAlarmApiImpl implements IAlarmNetApi {

    private final DeviceInfo mDeviceInfo;

    public MJAlarmApiImpl(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    /**
     * Read anew for each request, so a change of login region applies from the next call on.
     */
    private String region() {
        return LoginPlatform.getInstance().getLoginComponent(AlarmNetHttpApi.NAME).getIMIPeople().getCountryCode();
    }

    private <T> void subscribe(Observable<MiResultData<T>> observable, ImiCallback<T> callback) {
        // No observeOn follows, so both callbacks run on the IO thread or on whichever thread
        // delivers the reply, not on the main thread. Callers that touch views must switch threads
        // themselves.
        observable.subscribeOn(Schedulers.io()).subscribe(result -> {
            if (result != null && result.isSuccess()) {
                callback.onSuccess(result.getData());
            } else {
                // Failures always report code -1. A null reply reports an empty description, and
                // an error thrown on the way reports its message.
                callback.onFailed(-1, result == null ? "" : result.getDescription());
            }
        }, throwable -> callback.onFailed(-1, throwable.getMessage()));
    }

    @Override
    public void getOnlyPeopleStatus(JSONArray fileIds, ImiCallback<DetectionResult> callback) {
        // The ids travel as the array's JSON text, e.g. ["a","b"].
        subscribe(AlarmNetHttpApi.remote().getPeopleList(mDeviceInfo.getDeviceId(), region(), fileIds.toString()), callback);
    }

    @Override
    public void setPeopleDetectionPushSwitch(boolean on, ImiCallback<String> callback) {
        subscribe(AlarmNetHttpApi.remote().pedestrianDetectionPushSwitch(mDeviceInfo.getDeviceId(), region(), on), callback);
    }

    @Override
    public void getAllEventPushSwitch(ImiCallback<List<EventPushSwitchState>> callback) {
        // Fails synchronously on the caller's thread, before any request is made.
        callback.onFailed(-1, "not supported");
    }

    @Override
    public void getAlarmSwitchStatus(ImiCallback<AlarmSwitchResult> callback) {
        subscribe(AlarmNetHttpApi.remote().getAlarmSwitchStatus(mDeviceInfo.getDeviceId(), region()), callback);
    }

    @Override
    public void setEventPushSwitch(int eventPushSwitch, boolean isOpen, ImiCallback<String> callback) {
        callback.onFailed(-1, "not supported");
    }
}
