/*
 * Declares the alarm network calls that AlarmNetApi.create supplies an implementation for. Every
 * method reports its result asynchronously through an ImiCallback instead of returning a value.
 */
package com.melvenex.cameralib.ui.alarm.source;

import com.veldevan.comm.request.ImiCallback;

import java.util.List;

import org.json.JSONArray;

public interface IAlarmNetApi {
    void getOnlyPeopleStatus(JSONArray fileIds, ImiCallback<DetectionResult> callback);

    void setPeopleDetectionPushSwitch(boolean on, ImiCallback<String> callback);

    void getAllEventPushSwitch(ImiCallback<List<EventPushSwitchState>> callback);

    void getAlarmSwitchStatus(ImiCallback<AlarmSwitchResult> callback);

    void setEventPushSwitch(int eventPushSwitch, boolean isOpen, ImiCallback<String> callback);


    /**
     * Pairs an event push switch id with whether it is enabled. Both values are set in the
     * constructor and have no setters, so an instance never changes.
     */
    class EventPushSwitchState {
        private int eventPushSwitch;
        private boolean enabled;

        public EventPushSwitchState(int eventPushSwitch, boolean enabled) {
            this.eventPushSwitch = eventPushSwitch;
            this.enabled = enabled;
        }

        public int getEventPushSwitchType() {
            return eventPushSwitch;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
