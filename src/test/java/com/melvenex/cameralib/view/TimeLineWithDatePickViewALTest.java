/*
 * Lays out a TimeLineWithDatePickViewAL's ScaleTimeBar at 1000 by 100 px, records its move and
 * move-finish callbacks, and drives it with synthetic touch drags. Times are epoch milliseconds
 * offset from T10, and each TimeItem is a recording from its start to its end. Each finish reports
 * the time under the cursor and whether a recording covers it.
 */
package com.melvenex.cameralib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.timebar.ScaleTimeBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playback time bar: recordings of a day on the bar, dragging it moves the time under the
 * cursor, and on release the time is reported with whether a recording lies there.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLineWithDatePickViewALTest {

    private static final long MIN = 60_000L;
    /** 2024-05-01 10:00 in the phone's zone is not needed: the bar works on epoch millis */
    private static final long T10 = 1_714_557_600_000L;

    private TimeLineWithDatePickViewAL mView;
    private ScaleTimeBar mBar;
    /**
     * The time of each move callback, in the order they were reported.
     */
    private final List<long[]> mMoves = new ArrayList<>();
    /**
     * Each finish callback as {time, isFind}.
     */
    private final List<Object[]> mFinishes = new ArrayList<>();
    /**
     * getIsPress as read inside the last move callback, to check that the press flag is set while
     * the finger is down.
     */
    private boolean mPressedWhileMoving;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new TimeLineWithDatePickViewAL(activity);
        mBar = mView.getScaleTimeBar();
        // 1000 px show one hour: 3600 ms a pixel
        mBar.layout(0, 0, 1000, 100);
        mBar.setOnBarMoveListener(new ScaleTimeBar.OnBarMoveListener() {
            @Override
            public void onBarMove(long time) {
                mMoves.add(new long[]{time});
                mPressedWhileMoving = mView.getIsPress();
            }

            @Override
            public void onBarMoveFinish(long time, boolean isFind) {
                mFinishes.add(new Object[]{time, isFind});
            }
        });
    }

    /**
     * Sends down, move and up with one shared downTime, 10 ms apart, at y 50, the middle of the
     * bar's height; the drag moves by toX - fromX pixels.
     */
    private void drag(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        mBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        mBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
        mBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void dragReportsTimeAndWhetherARecordingIsThere() {
        TimeItem first = new TimeItem(T10, T10 + 10 * MIN);
        TimeItem second = new TimeItem(T10 + 60 * MIN, T10 + 65 * MIN);
        mView.setTimeItems(Arrays.asList(first, second), first);
        mView.setCurrentTimeItem(T10 + 5 * MIN);

        // dragging 500 px to the left moves on half an hour: 10:35 lies between the two clips
        drag(600, 100);
        // 500 px at 3600 ms a pixel is 1,800,000 ms, so T10 + 5 min becomes T10 + 35 min: after
        // the first clip ends at 10 and before the second starts at 60.
        assertEquals(T10 + 35 * MIN, mMoves.get(0)[0]);
        assertTrue(mPressedWhileMoving);
        assertFalse(mView.getIsPress());
        assertEquals(T10 + 35 * MIN, mFinishes.get(0)[0]);
        assertEquals(false, mFinishes.get(0)[1]);

        // another half hour: 11:05, the last millisecond of the second clip
        drag(600, 100);
        // T10 + 35 + 30 = T10 + 65 min, the second clip's end, and the end counts as inside the
        // clip.
        assertEquals(T10 + 65 * MIN, mFinishes.get(1)[0]);
        assertEquals(true, mFinishes.get(1)[1]);

        // dragging to the right goes back in time, into the first clip
        drag(0, 1000);
        // 1000 px to the right is minus 60 minutes: T10 + 65 - 60 = T10 + 5, inside the first
        // clip.
        assertEquals(T10 + 5 * MIN, mFinishes.get(2)[0]);
        assertEquals(true, mFinishes.get(2)[1]);
    }

    @Test
    public void clearedBarFindsNothingAndEventListShowsTheItems() {
        mView.setTimeItems(Arrays.asList(new TimeItem(T10, T10 + 10 * MIN)), null);
        mView.updateTimeListUI(Arrays.asList(new TimeItem(T10, T10 + MIN), new TimeItem(T10 + 2 * MIN, T10 + 3 * MIN)));
        // updateTimeListUI fills the event list from its own argument, two items here, not from
        // the one item on the bar.
        assertEquals(2, mView.getViewTimes().size());

        mView.clearTimeItems();
        assertTrue(mView.getViewTimes().isEmpty());
        mView.setCurrentTimeItem(T10 + MIN);
        // A 0 px drag leaves the time at T10 + 1 min, and with the items cleared nothing is found
        // there.
        drag(500, 500);
        assertEquals(false, mFinishes.get(0)[1]);
    }

    @Test
    public void dayButtonShowsTheChosenDay() {
        mView.setCurrentTimeItem(LocalDate.of(2024, 5, 1));
        // The date is shown as year-month-day with zero padding.
        assertEquals("2024-05-01", mView.getDateStr());
        // No assertion follows, so the test only needs this call to finish without throwing.
        mView.setScrollViewVisibility(View.GONE);
    }
}
