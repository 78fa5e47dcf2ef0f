/*
 * Holds the alarm-switch settings returned by IAlarmRemoteService.getAlarmSwitchStatus. Gson fills
 * the fields by matching JSON keys to field names, and the nested MotionDetectionSwitchBean
 * carries the motion detection interval and start time.
 */
package com.melvenex.cameralib.ui.alarm.source;

import java.util.ArrayList;
import java.util.List;

/**
 * description ：智能报警 MotionDetection推送开关 指路人的开关  智能报警开关  事件推送开关
 */
public class AlarmSwitchResult {

    private MotionDetectionSwitchBean motionDetectionSwitch;
    private boolean pedestrianDetectionPushSwitch;
    private boolean pushSwitch;
    /**
     * Read it through getSensitive, which never returns null.
     */
    private List<Integer> sensitive;

    public MotionDetectionSwitchBean getMotionDetectionSwitch() {
        return motionDetectionSwitch;
    }

    public List<Integer> getSensitive() {
        // A null list is replaced by a new empty ArrayList on each call. That list is not stored,
        // so items added to it are lost and the field stays null.
        return sensitive == null ? new ArrayList<>() : sensitive;
    }

    public boolean isPedestrianDetectionPushSwitch() {
        return pedestrianDetectionPushSwitch;
    }

    public boolean isPushSwitch() {
        return pushSwitch;
    }

    public void setMotionDetectionSwitch(MotionDetectionSwitchBean motionDetectionSwitch) {
        this.motionDetectionSwitch = motionDetectionSwitch;
    }

    public void setPedestrianDetectionPushSwitch(boolean pedestrianDetectionPushSwitch) {
        this.pedestrianDetectionPushSwitch = pedestrianDetectionPushSwitch;
    }

    public void setPushSwitch(boolean pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public void setSensitive(List<Integer> sensitive) {
        this.sensitive = sensitive;
    }

    /**
     * Static nested, so Gson can create it without an enclosing AlarmSwitchResult instance.
     */
    public static class MotionDetectionSwitchBean {

        private int interval;
        private boolean detectionSwitch;
        private String startTime;
        private String endTime;

        public int getInterval() {
            return interval;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
