/*
 * Tests TimeItem and TimeItemDay in the UTC zone that setUp sets and tearDown restores. The first
 * test sorts four one-minute clips and groups them with getTimeItemDays, then checks the day
 * order, the day labels, the hour buckets, the saved flag for each hour and the selection counts.
 * The second test checks that equality ignores fileName and eventId, that contains includes the
 * end instant, and that a parcel round trip keeps every field.
 */
package com.melvenex.cameralib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * SD card recordings as the SD card pages list them: sorted by start, grouped by day (newest day
 * first) and by hour, with saved clips marked per hour.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeItemDayTest {

    /**
     * One hour in milliseconds; MAY1 plus n hours is hour n of the first day in UTC.
     */
    private static final long HOUR = 3_600_000L;
    /** 2024-05-01 00:00 UTC */
    private static final long MAY1 = 1_714_521_600_000L;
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

    /**
     * Every clip lasts 60_000 ms.
     */
    private static TimeItem clip(long start) {
        return new TimeItem(start, start + 60_000L);
    }

    @Test
    public void clipsGroupByDayAndHour() {
        TimeItem may1at9 = clip(MAY1 + 9 * HOUR);
        TimeItem may1at9b = clip(MAY1 + 9 * HOUR + 600_000L);
        TimeItem may1at13 = clip(MAY1 + 13 * HOUR);
        // 25 hours past MAY1 lands at 01:00 on the next day, so this clip forms a day of its own.
        TimeItem may2at1 = clip(MAY1 + 25 * HOUR);
        // Only the 13:00 clip is marked saved, through isSaveFile = 1.
        may1at13.isSaveFile = 1;
        List<TimeItem> items = new ArrayList<>(Arrays.asList(may2at1, may1at13, may1at9b, may1at9));
        // Sorts by TimeItem's natural order; getTimeItemDays is given the sorted list.
        Collections.sort(items);

        List<TimeItemDay> days = TimeItemDay.getTimeItemDays(items);

        assertEquals(2, days.size());
        // The later day comes first, labelled yyyy.MM.dd in the UTC default zone.
        assertEquals("2024.05.02", days.get(0).mDes);
        assertEquals("2024.05.01", days.get(1).mDes);
        TimeItemDay may1 = days.get(1);
        // The first day has two hour buckets: hour 9 with two clips and hour 13 with one.
        assertEquals(2, may1.timeItemHourList.size());
        // Within hour 9 the clips keep their start order, 09:00 before 09:10.
        assertEquals(Arrays.asList(may1at9, may1at9b), may1.getTimeItemHour(9).timeItemList);
        assertFalse(may1.getTimeItemHour(9).haveSave());
        assertTrue(may1.getTimeItemHour(13).haveSave());

        may1.setAllSelect(true);
        // After selecting all, getSelectCount gives 2, matching the two hours, while
        // getSelectTimeItems gives all three clips.
        assertEquals(2, may1.getSelectCount());
        assertEquals(3, may1.getSelectTimeItems().size());
    }

    @Test
    public void clipEqualityAndParcelKeepTheSpan() {
        TimeItem item = clip(MAY1);
        item.fileName = "a.mp4";
        item.eventId = "e1";
        // item carries a fileName and an eventId but still equals a bare clip with the same span.
        assertEquals(clip(MAY1), item);
        // contains is inclusive at the end: start + 60_000 is inside, and one millisecond later is
        // not.
        assertTrue(item.contains(MAY1 + 60_000L));
        assertFalse(item.contains(MAY1 + 60_001L));

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The read position must go back to 0 before the written data can be read back.
        parcel.setDataPosition(0);
        TimeItem read = TimeItem.CREATOR.createFromParcel(parcel);
        assertEquals(item, read);
        assertEquals("a.mp4", read.fileName);
        assertEquals("e1", read.eventId);
    }
}
