/*
 * Pairs an alarm type number with a selection flag: the one-argument constructor leaves the item
 * selected, and the two-argument one sets the flag explicitly.
 */
package com.melvenex.cameralib.alibaba.ui.alarm.adapter.bean;

public class AlarmTypeItemBean {
    private boolean isSelect = true;
    private int alarmType;

    public AlarmTypeItemBean(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public AlarmTypeItemBean(int type, boolean isSelect) {
        this.alarmType = type;
        this.isSelect = isSelect;
    }
}
