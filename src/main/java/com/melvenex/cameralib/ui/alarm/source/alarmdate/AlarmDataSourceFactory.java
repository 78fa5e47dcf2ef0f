/*
 * Hands out alarm data sources, keeping one instance per AlarmData key, so repeated calls for the
 * same device share one instance and its cached items.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmdate;

import androidx.collection.SparseArrayCompat;

import com.veldevan.common.model.DeviceInfo;

public class AlarmDataSourceFactory {

    /**
     * One cached source per key; later calls reuse it only when they pass the same deviceInfo.
     */
    private static SparseArrayCompat<IAlarmDataSource> mAlarmDataSource = new SparseArrayCompat<>();
    private static SparseArrayCompat<DeviceInfo> mAlarmDevice = new SparseArrayCompat<>();

    public static IAlarmDataSource create(@AlarmData int alarmData, DeviceInfo deviceInfo) {
        IAlarmDataSource impl = mAlarmDataSource.get(alarmData);
        DeviceInfo cachedDevice = mAlarmDevice.get(alarmData);
        if (impl != null && (deviceInfo == null ? cachedDevice == null : deviceInfo.equals(cachedDevice)))
            return impl;

        // A different device replaces the cached entry. Calling with device A, then B, then A
        // again yields a fresh AlarmDataMotion with an empty cache. A key with no case leaves impl
        // null, which is stored and returned.
        switch (alarmData) {
            case AlarmData.SOURCE_ALARM:
                impl = new AlarmDataMotion(deviceInfo);
                break;
        }
        mAlarmDataSource.put(alarmData, impl);
        mAlarmDevice.put(alarmData, deviceInfo);
        return impl;
    }


}
