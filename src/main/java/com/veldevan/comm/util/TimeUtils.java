/*
 * Formats milliseconds as text and reads text back to milliseconds or Dates, tests ranges and
 * years, and finds the end of a day. Methods without a pattern use DEFAULT_PATTERN with the
 * default locale and time zone; only parseUTCText reads in UTC. Each call builds its own
 * SimpleDateFormat, so concurrent calls never share a formatter. LAST_COUNT_TIME is the only
 * shared state, written and read by callers directly.
 */
package com.veldevan.comm.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting and parsing. Texts without a pattern are "yyyy-MM-dd HH:mm:ss" in the
 * phone's time zone.
 */
public class TimeUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** When the last verification code was sent (ms), 0 when none is counting down. */
    public static long LAST_COUNT_TIME = 0L;

    public static String millis2String(long millis) {
        return millis2String(millis, DEFAULT_PATTERN);
    }

    public static String millis2String(long millis, String pattern) {
        // Locale.getDefault decides how digits and month or day names are written.
        return millis2String(millis, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /**
     * The caller's format is used as it is, including its time zone.
     */
    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    /** The millis of a "yyyy-MM-dd HH:mm:ss" text, or -1 when it cannot be read. */
    public static long string2Millis(String time) {
        try {
            // A null text throws NullPointerException inside parse, so it also gives -1. The
            // format is lenient by default, so "2021-13-01 00:00:00" rolls over into the next year
            // instead of failing.
            return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    /** The time text read with the pattern, or null when it does not fit. */
    public static Date time2Date(String pattern, String time) {
        try {
            // A null pattern or a null text throws NullPointerException, which is caught here and
            // gives null.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * A UTC time in ISO 8601 form ("2021-03-01T08:00:00Z", with or without milliseconds), or
     * null when it cannot be read.
     */
    public static Date parseUTCText(String text) {
        if (text == null) {
            return null;
        }
        // The forms are tried in turn and the first that parses wins. The last form has no T and
        // no Z, yet it is read as UTC too.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            // Locale.US keeps the digits and separators ASCII whatever the phone's locale is.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strict parsing rejects impossible values. "2021-02-30T00:00:00Z" fails here instead
            // of becoming 2 March.
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /** Whether the time lies within [start, end]. */
    public static boolean isEffectiveTime(long start, long end, long time) {
        // Both ends are inclusive, so time == end counts. If start is greater than end, the result
        // is always false.
        return time >= start && time <= end;
    }

    /** Whether the millis fall in the current year. */
    public static boolean isThisYear(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Only the YEAR field is compared, in the default time zone. So the last hour of 31
        // December and the first hour of 1 January give false.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }

    /** 24:00 of the day the millis fall in, i.e. the start of the next day. */
    public static long get24Hours(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Zeroing the hour, minute, second and millisecond fields moves the time to local midnight
        // at the start of its day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adds a fixed 24 hours. For example, 15:30 on some day becomes 00:00 that day, then 00:00
        // of the following day.
        return calendar.getTimeInMillis() + DAY_MILLIS;
    }

    /** The number with at least two digits: 3 gives "03". */
    public static String formatDigits(int value) {
        // Pads to a width of two only. 123 stays "123" and -3 stays "-3".
        return String.format(Locale.US, "%02d", value);
    }

    /** "HH:mm" of an hour and a minute given as numbers: "7", "5" give "07:05". */
    public static String formatTime(String hour, String minute) {
        // trim allows " 7 ". Text that is not a number throws NumberFormatException, and a null
        // hour or minute throws NullPointerException.
        return formatDigits(Integer.parseInt(hour.trim())) + ":" + formatDigits(Integer.parseInt(minute.trim()));
    }
}
