/*
 * Holds one alarm schedule as seven ints and converts it to and from an org.json array in a fixed
 * slot order: mode, start hour, start minute, stop hour, stop minute, push, push time.
 * parseFromJSONArray and toJSONArray use the same slot order, so writing and then reading gives
 * the values back. equals only compares the time window when the mode is something other than 0 or
 * 1.
 */
package com.melvenex.cameralib.ui.alarm.bean;

import org.json.JSONArray;

public class AlarmConfig {
    public int onOff = 0;
    public int startHour = 0;
    public int startMinute = 0;
    public int stopHour = 23;
    public int stopMinute = 59;
    public int push = 1;
    public int pushTime = 1;

    public AlarmConfig() {

    }

    public static AlarmConfig parseFromJSONArray(JSONArray jsonArray) {
        AlarmConfig config = new AlarmConfig();
        // A null array or one with fewer than six slots leaves every default: mode 0, window 0:00
        // to 23:59, push 1, pushTime 1.
        if (jsonArray != null && jsonArray.length() >= 6) {
            config.onOff = jsonArray.optInt(0);
            // Time slots are read only in mode 2. For example, [1, 8, 0, 18, 0, 1] gives mode 1
            // with the default window 0:00 to 23:59.
            if (config.onOff == 2) {
                config.startHour = jsonArray.optInt(1);
                config.startMinute = jsonArray.optInt(2);
                config.stopHour = jsonArray.optInt(3);
                config.stopMinute = jsonArray.optInt(4);
            }
            if (jsonArray.length() > 5) {
                config.push = jsonArray.optInt(5);
            }
            if (jsonArray.length() > 6) {
                // A seventh slot that is not a number gives 5, while a missing seventh slot keeps
                // the default 1.
                config.pushTime = jsonArray.optInt(6, 5);
            }
        }
        return config;
    }

    public JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(onOff);
        jsonArray.put(startHour);
        jsonArray.put(startMinute);
        jsonArray.put(stopHour);
        jsonArray.put(stopMinute);
        jsonArray.put(push);
        jsonArray.put(pushTime);
        return jsonArray;
    }

    public void copy(AlarmConfig config) {
        onOff = config.onOff;
        startHour = config.startHour;
        startMinute = config.startMinute;
        stopHour = config.stopHour;
        stopMinute = config.stopMinute;
        push = config.push;
        pushTime = config.pushTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof AlarmConfig) {
            AlarmConfig config = (AlarmConfig) o;
            if (onOff != config.onOff) {
                return false;
            }
            if (push != config.push) {
                return false;
            }
            if (pushTime != config.pushTime) {
                return false;
            }
            // Modes 0 and 1 ignore the window, which matches parseFromJSONArray reading times only
            // in mode 2.
            if (onOff == 0 || onOff == 1) {
                return true;
            } else {
                return startHour == config.startHour
                        && startMinute == config.startMinute
                        && stopHour == config.stopHour
                        && stopMinute == config.stopMinute;
            }
        }

        return false;
    }
}
