/*
 * Common base for alarm type filters, keeping the device each filter was created for so subclasses
 * can use it.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmtype;

import com.veldevan.common.model.DeviceInfo;

public abstract class AlarmTypeBase implements IAlarmTypeService {
    protected DeviceInfo deviceInfo;

    public AlarmTypeBase(DeviceInfo info) {
        deviceInfo = info;
    }
}
