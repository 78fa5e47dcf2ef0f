/*
 * Holds one helper that returns the phone's default time zone as it stands at each call.
 */
package com.melvenex.cameralib.utils;

import java.util.TimeZone;

/**
 * Time helpers of the camera pages.
 */
public class TimeUtils {

    /**
     * The zone the recordings are grouped and shown in: the phone's.
     */
    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
