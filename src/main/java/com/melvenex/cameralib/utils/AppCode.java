/*
 * Integer codes shared across the app: negative SD-card status codes, and durations in seconds for
 * SMB and NAS settings, most of them written as a day count times 86400.
 */
package com.melvenex.cameralib.utils;

/**
 * 保存App中用到的一些代码。
 */

public class AppCode {
    public static final int ERROR_SD_FORMAT_ING = -2000;
    public static final int ERROR_SD_FORMAT_ERROR = -2001;
    public static final int ERROR_SD_ERROR = -2002;
    public static final int ERROR_SD_NO = -2003;
    public static final int ERROR_SD_OUT = -2005;

    public static final int SMB_TIME_NONE = 0;
    public static final int SMB_TIME_ONEDAY = 86400;
    public static final int SMB_TIME_ONEWEEK = 86400 * 7;
    /**
     * A month here is a fixed 30 days, which is 2,592,000 seconds.
     */
    public static final int SMB_TIME_ONEMONTH = 86400 * 30;
    public static final int NAS_SYNC_INTERVAL_REAL_TIME = 5 * 60;   // 300
    public static final int NAS_SYNC_INTERVAL_1_DAY = 24 * 60 * 60;
    /**
     * Evaluates to 3600 seconds, which is one hour.
     */
    public static final int NAS_SYNC_INTERVAL_1_HOUR  = 3 * 60 * 60 / 3;

    public static final int NAS_TIME_ONEDAY = 86400;
    public static final int NAS_TIME_ONEWEEK = 86400 * 7;
    public static final int NAS_TIME_ONEMONTH = 86400 * 30;
    /**
     * 7776000 seconds is 90 days of 86400 seconds each.
     */
    public static final int NAS_TIME_3_MONTHS = 7776000;

}
