/*
 * Reads the default time zone and turns its current offset in hours, daylight saving included,
 * into an integer code. Whole offsets 0 to 14 map to themselves, -1 to -12 map to 23 down to 12,
 * and the listed fractional offsets get codes 24 to 37; any other offset falls back to 8.
 * getTimeZoneID returns the default zone's ID.
 */
package com.veldevan.common.utils;

import com.fentaria.loglib.Ilog;

import java.util.TimeZone;

public class AlTimeZone {

    /**
     * 把当前时区偏移（小时）映射为时区枚举值，无法识别时返回 8
     */
    public static int getTimeZoneEnum() {
        TimeZone timeZone = TimeZone.getDefault();

        // getOffset at the current instant includes daylight saving, unlike getRawOffset, which is
        // only logged. The integer division by 3600 runs first and truncates to whole seconds
        // before dividing by 1000.0F; for example 19800000 ms gives 5500, then 5.5 hours.
        float rawOffset = timeZone.getOffset(System.currentTimeMillis()) / 3600 / 1000.0F;
        Ilog.i("AlTimeZone", "getTimeZoneEnum  getRawOffset " + timeZone.getRawOffset() + "  offset => " + rawOffset);
        if (rawOffset == 0) {
            return 0;
        } else if (rawOffset == 1) {
            return 1;
        } else if (rawOffset == 2) {
            return 2;
        } else if (rawOffset == 3) {
            return 3;
        } else if (rawOffset == 4) {
            return 4;
        } else if (rawOffset == 5) {
            return 5;
        } else if (rawOffset == 6) {
            return 6;
        } else if (rawOffset == 7) {
            return 7;
        } else if (rawOffset == 8) {
            return 8;
        } else if (rawOffset == 9) {
            return 9;
        } else if (rawOffset == 10) {
            return 10;
        } else if (rawOffset == 11) {
            return 11;
        } else if (rawOffset == 12) {
            return 12;
        } else if (rawOffset == 13) {
            return 13;
        } else if (rawOffset == 14) {
            return 14;
        } else if (rawOffset == -1) {
            // Negative whole offsets count down from 23, so -1 gives 23 and -12 gives 12; the
            // codes 12, 13 and 14 are also produced by +12, +13 and +14.
            return 23;
        } else if (rawOffset == -2) {
            return 22;
        } else if (rawOffset == -3) {
            return 21;
        } else if (rawOffset == -4) {
            return 20;
        } else if (rawOffset == -5) {
            return 19;
        } else if (rawOffset == -6) {
            return 18;
        } else if (rawOffset == -7) {
            return 17;
        } else if (rawOffset == -8) {
            return 16;
        } else if (rawOffset == -9) {
            return 15;
        } else if (rawOffset == -10) {
            return 14;
        } else if (rawOffset == -11) {
            return 13;
        } else if (rawOffset == -12) {
            return 12;
        } else if (rawOffset == 3.5) {
            return 24;
        } else if (rawOffset == 4.5) {
            return 25;
        } else if (rawOffset == 5.5) {
            return 26;
        } else if (rawOffset == 5.75) {
            return 27;
        } else if (rawOffset == 6.5) {
            return 28;
        } else if (rawOffset == 8.5) {
            return 29;
        } else if (rawOffset == 8.75) {
            return 30;
        } else if (rawOffset == 9.5) {
            return 31;
        } else if (rawOffset == 10.5) {
            return 32;
        } else if (rawOffset == 12.75) {
            return 33;
        } else if (rawOffset == 13.75) {
            return 34;
        } else if (rawOffset == -2.5) {
            return 35;
        } else if (rawOffset == -3.5) {
            return 36;
        } else if (rawOffset == -9.5) {
            return 37;
        }
        // Any unlisted offset, such as 5.25 or -4.5, lands here, so every return lies in 0 to 37.
        return 8;
    }

    /**
     * 获取 当前时区ID
     */
    public static String getTimeZoneID() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getID();
    }
}
