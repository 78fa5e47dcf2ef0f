/*
 * Drives DiyTimer on the main looper with Robolectric's virtual clock. It checks the first tick,
 * the text shown after 61 seconds, that no ticks come after cancel, and the hour format.
 */
package com.veldevan.comm.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The call timer of the intercom screen: it counts up once a second from when the call starts
 * and stops when cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyTimerTest {

    @Test
    public void countsUpEachSecondUntilCancelled() {
        final List<String> shown = new ArrayList<>();
        // The timer posts to this main-looper handler, so it only advances when the test idles
        // that looper.
        DiyTimer timer = new DiyTimer(new Handler(Looper.getMainLooper()));
        timer.running(new DiyTimer.ITimerListener() {
            @Override
            public void onResult(String time) {
                shown.add(time);
            }
        }, 1001);
        // The first tick, "00:00", is delivered without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00", shown.get(0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 61 seconds show as minutes and seconds, so the latest text is "01:01".
        assertEquals("01:01", shown.get(shown.size() - 1));

        timer.cancel();
        int count = shown.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once cancelled, no callback arrives during five more seconds.
        assertEquals(count, shown.size());
        // From one hour on, hours are added in front without padding: 3605 seconds is 1 hour, 0
        // minutes and 5 seconds, shown as "1:00:05".
        assertEquals("1:00:05", DiyTimer.format(3605));
    }
}
