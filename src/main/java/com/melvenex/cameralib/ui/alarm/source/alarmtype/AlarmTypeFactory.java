/*
 * Builds and caches one alarm type filter per type code, and hands back the cached instance while
 * callers pass the same device. Only MOVE and PEOPLE produce a filter; every other code yields
 * null. The move filter itself asks this factory for the people filter, so both share one people
 * instance per device.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmtype;

import androidx.collection.SparseArrayCompat;

import com.veldevan.common.model.DeviceInfo;

public class AlarmTypeFactory {
    /**
     * Maps each type code to the last filter built for it, paired with mAlarmDevice, which holds
     * the device that filter was built for. Both maps are static, so the cache spans all callers.
     */
    private static SparseArrayCompat<IAlarmTypeService> mAlarmDataSource = new SparseArrayCompat<>();
    private static SparseArrayCompat<DeviceInfo> mAlarmDevice = new SparseArrayCompat<>();

    public static IAlarmTypeService create(@AlarmType int alarmType, DeviceInfo deviceInfo) {
        // A cached instance is returned for a type only while the same deviceInfo is passed;
        // another device rebuilds the filter for that type.
        IAlarmTypeService alarmTypeService = mAlarmDataSource.get(alarmType);
        DeviceInfo cachedDevice = mAlarmDevice.get(alarmType);
        if (alarmTypeService != null
                && (cachedDevice == deviceInfo || (deviceInfo != null && deviceInfo.equals(cachedDevice)))) {
            return alarmTypeService;
        }
        // Reached on a miss or a device change; the old entry is replaced below.
        alarmTypeService = null;
        // SOUND, PET and unlisted codes leave null. That null is stored and counts as a miss next
        // time, so those calls never reuse anything.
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
        mAlarmDevice.put(alarmType, deviceInfo);
        return alarmTypeService;
    }
}
