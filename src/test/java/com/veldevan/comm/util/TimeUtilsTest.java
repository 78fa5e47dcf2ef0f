/*
 * Checks TimeUtils' formatting, parsing and range helpers against the single fixed instant T.
 * Several of these methods work in the JVM's default time zone, so setUp saves that zone and
 * switches to UTC, and tearDown puts the saved zone back. This makes the expected texts hold on
 * any machine and leaves the zone unchanged for other tests.
 */
package com.veldevan.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

/**
 * Time texts of the message, album and timer screens.
 */
public class TimeUtilsTest {
    /** 2024-05-01 08:30:15 UTC */
    private static final long T = 1_714_552_215_000L;
    /**
     * The default zone found before each test, restored in tearDown.
     */
    private TimeZone mZone;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void formatsAndReadsBackLocalTimes() {
        assertEquals("2024-05-01 08:30:15", TimeUtils.millis2String(T));
        assertEquals("2024/05/01", TimeUtils.millis2String(T, "yyyy/MM/dd"));
        // Parsing inverts the default pattern; text in another layout gives -1 instead of
        // throwing.
        assertEquals(T, TimeUtils.string2Millis("2024-05-01 08:30:15"));
        assertEquals(-1, TimeUtils.string2Millis("01.05.2024"));
        // time2Date gives null when the text does not fit the pattern.
        assertNull(TimeUtils.time2Date("HH:mm", "8h30"));
        // Single-digit hour and minute strings are each padded to two digits.
        assertEquals("07:05", TimeUtils.formatTime("7", "5"));
        assertEquals("03", TimeUtils.formatDigits(3));
    }

    @Test
    public void readsUtcTextsWithOrWithoutMillis() {
        assertEquals(T, TimeUtils.parseUTCText("2024-05-01T08:30:15Z").getTime());
        // Fractional seconds are optional; .250 adds exactly 250 ms to T.
        assertEquals(T + 250, TimeUtils.parseUTCText("2024-05-01T08:30:15.250Z").getTime());
        assertNull(TimeUtils.parseUTCText("yesterday"));
    }

    /**
     * The range check includes both of its ends. get24Hours rounds up to the following midnight: T
     * plus 55,785,000 ms, which is 15 h 29 min 45 s after 08:30:15.
     */
    @Test
    public void rangeIncludesItsEndsAndDayEndsAtMidnight() {
        assertTrue(TimeUtils.isEffectiveTime(100, 200, 100));
        assertTrue(TimeUtils.isEffectiveTime(100, 200, 200));
        assertFalse(TimeUtils.isEffectiveTime(100, 200, 201));
        // 2024-05-02 00:00 UTC
        assertEquals(1_714_608_000_000L, TimeUtils.get24Hours(T));
    }
}
