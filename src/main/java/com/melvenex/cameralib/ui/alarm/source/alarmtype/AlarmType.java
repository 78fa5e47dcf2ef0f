/*
 * Integer codes for alarm event types, used as an int-def annotation on parameters such as the
 * factory's type argument. Source retention keeps the annotation out of compiled classes.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmtype;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Alarm event type codes.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AlarmType {
    int COMMON = 0;
    int MOVE = 1;
    int SOUND = 2;
    int PEOPLE = 3;
    int PET = 4;
    int INTRUSION = 5;
    int CROSSING = 6;
    int FALL = 7;
    int FACE = 8;
    int SMILING = 9;
    int ABNORMAL_SOUND = 10;
    int CRY = 11;
    int NOBODY = 12;
    int ALL = 100;
}
