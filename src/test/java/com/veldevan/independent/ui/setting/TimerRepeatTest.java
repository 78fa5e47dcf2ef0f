/*
 * Checks how CorntabUtils.CorntabParam turns a set of picked weekdays into a Repeat value, and how
 * it names a custom pick as text. It runs under Robolectric so that a Context is there for the
 * day-name strings.
 */
package com.veldevan.independent.ui.setting;

import static org.junit.Assert.assertEquals;


import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.independent.bean.timer.Repeat;
import com.veldevan.independent.utils.CorntabUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rule of the timer's repeat (the timer page runs from the start in DeviceTimerTest): the days the user
 * picked are recognised as a preset or as their own choice, and named as the timer pages show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TimerRepeatTest.App.class)
public class TimerRepeatTest {

    public static class App extends AApplication {
    }

    @Test
    public void pickedDaysAreRecognisedAndNamed() {
        // Day 1 is shown as Mon and day 3 as Wed, so 0 and 6 are the two ends of a Sunday-first
        // week. That pair counts as WEEKEND.
        CorntabUtils.CorntabParam weekend = new CorntabUtils.CorntabParam();
        weekend.setWeekday(0, true);
        weekend.setWeekday(6, true);
        CorntabUtils.CorntabParam twoDays = new CorntabUtils.CorntabParam();
        twoDays.setWeekday(1, true);
        twoDays.setWeekday(3, true);

        assertEquals(Repeat.WEEKEND, weekend.getRepeatType());
        // A param with no day set counts as a one-time timer, not as an empty custom repeat.
        assertEquals(Repeat.ONETIME, new CorntabUtils.CorntabParam().getRepeatType());
        assertEquals(Repeat.DIY, twoDays.getRepeatType());
        // A custom pick is named day by day: here the short names of days 1 and 3, joined by one
        // space.
        assertEquals("Mon Wed", twoDays.getRepeatString(RuntimeEnvironment.getApplication()));
    }
}
