/*
 * Picks the IAlarmNetApi implementation for a device: IMIAlarmApiImpl when IotPlatformUtils.isAL
 * accepts its model, otherwise MJAlarmApiImpl, building a new instance on each call.
 */
package com.melvenex.cameralib.ui.alarm.source;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.melvenex.cameralib.alibaba.apiimpl.IMIAlarmApiImpl;
import com.melvenex.cameralib.mijia.apiimpl.MJAlarmApiImpl;

public class AlarmNetApi {
    public static IAlarmNetApi create(DeviceInfo deviceInfo) {
        if (IotPlatformUtils.isAL(deviceInfo.getModel())) {
            return new IMIAlarmApiImpl(deviceInfo);

        } else {
            return new MJAlarmApiImpl(deviceInfo);
        }
    }
}
