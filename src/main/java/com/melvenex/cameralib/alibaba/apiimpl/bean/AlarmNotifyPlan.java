/*
 * Bean for one alarm sub-plan holding a day-of-week value and begin and end times, which
 * AlarmSettingConfig treats as seconds within a day.
 */
package com.melvenex.cameralib.alibaba.apiimpl.bean;

/**
 * 报警子计划
 */
public class AlarmNotifyPlan {
    // 开始时间：秒
    private int BeginTime;
    private int DayOfWeek;
    private int EndTime;

    public int getBeginTime() {
        return BeginTime;
    }

    public int getDayOfWeek() {
        return DayOfWeek;
    }

    public int getEndTime() {
        return EndTime;
    }

    public void setBeginTime(int beginTime) {
        BeginTime = beginTime;
    }

    public void setDayOfWeek(int dayOfWeek) {
        DayOfWeek = dayOfWeek;
    }

    public void setEndTime(int endTime) {
        EndTime = endTime;
    }
}
