/*
 * Holds a camera's alarm settings read from its device properties and converts the weekly list of
 * notify plans to and from one of four time-window presets. parse builds an instance from
 * CameraManagerSDK properties, turning switch strings into booleans by comparing them with the
 * properties' on value, and derives alarmType from the plan list. getAlarmType classifies using
 * only the first plan, while toAlarmNotifyPlanList rewrites every plan in place to the window of
 * the current alarmType, so alarmType must be set before calling it. Times are seconds within a
 * day, from 0 to 86399.
 */
package com.melvenex.cameralib.alibaba.apiimpl.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AlarmSettingConfig {
    /**
     * Last second of a day: 24 × 3600 − 1 = 86399.
     */
    public static final int MAX_S = 86399;
    public static final int MIN_S = 0;
    /**
     * Seconds per hour; presets use multiples such as 8 × 3600 = 28800 for 08:00.
     */
    public static final int hours_s = 3600;

    public boolean alarmSwitch;

    public int motionDetectSensitivity;
    public int alarmFrequencyLevel;
    /**
     * Never null after parse, which swaps a null parse result for an empty list.
     */
    public List<AlarmNotifyPlan> alarmNotifyPlanList = new ArrayList<>();
    //哭声开关
    public boolean crySwitch;

    public boolean peopleSwitch;

    public boolean trackSwitch;

    public boolean loudSwitch;

    public boolean moveSwitch;

    /**
     * Preset code from AlarmFrequencyType, computed in parse and read by toAlarmNotifyPlanList;
     * copy does not assign it, so it keeps this instance's value.
     */
    public int alarmType;

    public static AlarmSettingConfig parse(DeviceInfo shareDeviceInfo) {
        BaseDeviceProperties<CameraPropertiesMethod> properties = CameraManagerSDK.getCameraDeviceProperties(shareDeviceInfo);

        AlarmSettingConfig config = new AlarmSettingConfig();
        // The push-time property holds a JSON array of plans; a null result is replaced below so
        // the loops in this class can iterate without a null check.
        config.alarmNotifyPlanList = JSON.parseArray(properties.getStringProperty(CameraPropertiesMethod.ATTR_ALARM_PUSH_TIME), AlarmNotifyPlan.class);
        if (config.alarmNotifyPlanList == null) {
            config.alarmNotifyPlanList = new ArrayList<>();
        }


        // Unlike the one-argument reads below, this call also passes onValue(); the switch is on
        // only when the returned text equals onValue().
        String value = properties.getStringProperty(CameraPropertiesMethod.ATTR_ALARM_SWITCH, properties.onValue());
        config.alarmSwitch = TextUtils.equals(value, properties.onValue());

        config.motionDetectSensitivity = properties.getIntProperty(CameraPropertiesMethod.ATTR_ALARMSENSITIVITY);
        config.alarmFrequencyLevel = properties.getIntProperty(CameraPropertiesMethod.ATTR_ALARM_FrequencyLevel);


        // TextUtils.equals treats two nulls as equal, so a null string reads as off unless
        // onValue() is itself null; any other text also reads as off.
        String crySwitchStr = properties.getStringProperty(CameraPropertiesMethod.CRY_SWITCH);
        config.crySwitch = TextUtils.equals(properties.onValue(), crySwitchStr);

        String peopleSwitchStr = properties.getStringProperty(CameraPropertiesMethod.PEOPLES_SWITCH);
        config.peopleSwitch = TextUtils.equals(properties.onValue(), peopleSwitchStr);

        String moveSwitchStr = properties.getStringProperty(CameraPropertiesMethod.MOVE_SWITCH);
        config.moveSwitch = TextUtils.equals(properties.onValue(), moveSwitchStr);

        String trackSwitchStr = properties.getStringProperty(CameraPropertiesMethod.ATTR_TRACK_SWITCH);
        config.trackSwitch = TextUtils.equals(properties.onValue(), trackSwitchStr);
        String loudSwitchStr = properties.getStringProperty(CameraPropertiesMethod.LOUD_SWITCH);
        config.loudSwitch = TextUtils.equals(properties.onValue(), loudSwitchStr);

        // Derived only after the plan list is filled, since getAlarmType reads it.
        config.alarmType = config.getAlarmType();
        return config;
    }

    public void copy(AlarmSettingConfig alarm) {
        alarmSwitch = alarm.alarmSwitch;
        motionDetectSensitivity = alarm.motionDetectSensitivity;
        alarmFrequencyLevel = alarm.alarmFrequencyLevel;
        // The list reference is shared, not cloned, so later in-place edits through either
        // instance affect both.
        alarmNotifyPlanList = alarm.alarmNotifyPlanList;
        peopleSwitch = alarm.peopleSwitch;//人形
        trackSwitch = alarm.trackSwitch;//追踪
        moveSwitch = alarm.moveSwitch;//移动
        crySwitch = alarm.crySwitch;//哭声
        loudSwitch = alarm.loudSwitch;//语音
    }

    /**
     * 根据第一个报警计划的时间段判断报警时段类型
     */
    public int getAlarmType() {
        // Every branch returns, so only the first plan decides; an empty list falls through to
        // ALL.
        for (AlarmNotifyPlan item : alarmNotifyPlanList) {
            if (item.getBeginTime() == MIN_S && item.getEndTime() == MAX_S) {
                return AlarmFrequencyType.ALL;
            } else if (item.getBeginTime() == hours_s * 8 && item.getEndTime() == hours_s * 20) {
                return AlarmFrequencyType.Daytime;
            } else if (item.getBeginTime() == hours_s * 21 && item.getEndTime() == hours_s * 8) {
                return AlarmFrequencyType.Night;
            } else {
                return AlarmFrequencyType.Diy;
            }
        }
        return AlarmFrequencyType.ALL;
    }

    public AlarmNotifyPlan getDayOfWeekPlanTime(int date) {
        // The argument is a list index, not matched against DayOfWeek; an index outside the list
        // throws IndexOutOfBoundsException.
        return alarmNotifyPlanList.get(date);
    }

    /**
     * 判断是否还是原来一样的时间
     */
    public boolean isDiyChangeTime(int min, int max) {
        // Returns true at the first plan whose window differs; plans [(0,86399),(0,3600)] with min
        // 0 and max 86399 give true, and an empty list gives false.
        for (AlarmNotifyPlan item : alarmNotifyPlanList) {
            if (item.getBeginTime() != min || item.getEndTime() != max) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据选中的相关时间 格式化报警时间列表
     */
    public List<AlarmNotifyPlan> toAlarmNotifyPlanList(int min, int max) {
        // Mutates the existing plan objects and returns the same list; min and max are used only
        // for Diy, and no plans are created when the list is empty.
        switch (alarmType) {
            case AlarmFrequencyType.ALL:
                for (AlarmNotifyPlan item : alarmNotifyPlanList) {
                    item.setBeginTime(MIN_S);
                    item.setEndTime(MAX_S);
                }
                break;
            case AlarmFrequencyType.Daytime:
                for (AlarmNotifyPlan item : alarmNotifyPlanList) {
                    item.setBeginTime(hours_s * 8);
                    item.setEndTime(hours_s * 20);
                }
                break;
            case AlarmFrequencyType.Night:
                for (AlarmNotifyPlan item : alarmNotifyPlanList) {
                    item.setBeginTime(hours_s * 21);
                    item.setEndTime(hours_s * 8);
                }
                break;
            case AlarmFrequencyType.Diy:
                for (AlarmNotifyPlan item : alarmNotifyPlanList) {
                    item.setBeginTime(min);
                    item.setEndTime(max);
                }
                break;
            default:
                break;
        }
        return alarmNotifyPlanList;
    }

    /**
     * Codes returned by getAlarmType and switched on in toAlarmNotifyPlanList; SOURCE retention
     * drops the annotation at compile time, leaving only the int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlarmFrequencyType {
        //全天候
        int ALL = 1;
        //白天
        int Daytime = 2;
        //夜间
        int Night = 3;
        //自定义
        int Diy = 4;
    }

    /**
     * 告警频率，值越小，告警越灵敏
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlarmFrequency {

        //最高
        int TALLEST = 0;
        //高
        int HIGH = 1;
        //中
        int MIDDLE = 2;
        //低
        int LOW = 3;
    }

    /**
     * 灵敏度
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlarmSensitivity {
        //关闭
        int CLOSE = 0;
        //最低
        int LOWEST = 1;
        //偏低
        int LOW = 2;
        //正常
        int MIDDLE = 3;
        //偏高
        int HIGH = 4;
        //较高
        int TALLEST = 5;
    }
}
