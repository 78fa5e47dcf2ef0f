package com.melvenex.cameralib.ui.alarm.source.alarmtype;

import androidx.collection.SparseArrayCompat;

import com.veldevan.common.model.DeviceInfo;

/**
 * Keeps one filter instance per alarm type code for the whole process.
 */
public class AlarmTypeFactory {
    private static SparseArrayCompat<IAlarmTypeService> mAlarmDataSource = new SparseArrayCompat<>();

    public static IAlarmTypeService create(@AlarmType int alarmType, DeviceInfo deviceInfo) {
        // A cached instance is returned for a type whatever deviceInfo is passed, so the first
        // caller's device stays bound to it.
        IAlarmTypeService alarmTypeService = mAlarmDataSource.get(alarmType);
        if (alarmTypeService != null) {
            return alarmTypeService;
        }
        // SOUND, PET and unlisted codes build no filter, so null is cached and returned for them.
        switch (alarmType) {
            case AlarmType.MOVE:
                alarmTypeService = new AlarmTypeMove(deviceInfo);
                break;
            case AlarmType.SOUND:
                break;
            case AlarmType.PEOPLE:
                alarmTypeService = new AlarmTypePeople(deviceInfo);
                break;
            case AlarmType.PET:
                break;
        }
        mAlarmDataSource.put(alarmType, alarmTypeService);
        return alarmTypeService;
    }
}
