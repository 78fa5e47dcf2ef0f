/*
 * Source-retained IntDef that lets lint restrict ints passed to AlarmDataSourceFactory.create to
 * SOURCE_ALARM.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmdate;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AlarmData.SOURCE_ALARM})
@Retention(RetentionPolicy.SOURCE)
public @interface AlarmData {
    //分离存储的报警数据 刷新报警数据的时候,不会影响其它数据显示
    int SOURCE_ALARM = 1;
}
