package com.melvenex.cameralib.ui.alarm.source.alarmdate;

import androidx.collection.SparseArrayCompat;

import com.veldevan.common.model.DeviceInfo;

public class AlarmDataSourceFactory {

    /**
     * One cached source per key; later calls reuse it whatever deviceInfo they pass.
     */
    private static SparseArrayCompat<IAlarmDataSource> mAlarmDataSource = new SparseArrayCompat<>();

    public static IAlarmDataSource create(@AlarmData int alarmData, DeviceInfo deviceInfo) {
        IAlarmDataSource impl = mAlarmDataSource.get(alarmData);
        if (impl != null)
            return impl;

        // An unknown key leaves impl null, and that null is stored and returned.
        switch (alarmData) {
            case 1:
                impl = new AlarmDataMotion(deviceInfo);
                break;
        }
        mAlarmDataSource.put(alarmData, impl);
        return impl;
    }


}
