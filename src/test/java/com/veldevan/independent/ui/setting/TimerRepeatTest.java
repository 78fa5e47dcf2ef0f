package com.veldevan.independent.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.Repeat;
import com.veldevan.independent.utils.CorntabUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 16: a timer's repeat is chosen on the repeat page; a preset gives back its weekdays, and
 * the days the user picked are named as the timer pages show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TimerRepeatTest.App.class)
public class TimerRepeatTest {

    public static class App extends AApplication {
    }

    @Test
    public void choosingWorkdaysGivesMondayToFriday() {
        CommTimerRepeatChooseActivity activity = Robolectric.buildActivity(CommTimerRepeatChooseActivity.class,
                CommTimerRepeatChooseActivity.createIntent(RuntimeEnvironment.getApplication(), new boolean[7])).setup().get();

        activity.findViewById(R.id.item_workday).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertArrayEquals(new boolean[]{false, true, true, true, true, true, false},
                result.getBooleanArrayExtra("intent_key_day_week_array"));
        assertEquals(Repeat.WORKDAY, result.getSerializableExtra("intent_key_day_type"));
    }

    @Test
    public void pickedDaysAreRecognisedAndNamed() {
        CorntabUtils.CorntabParam weekend = new CorntabUtils.CorntabParam();
        weekend.setWeekday(0, true);
        weekend.setWeekday(6, true);
        CorntabUtils.CorntabParam twoDays = new CorntabUtils.CorntabParam();
        twoDays.setWeekday(1, true);
        twoDays.setWeekday(3, true);

        assertEquals(Repeat.WEEKEND, weekend.getRepeatType());
        assertEquals(Repeat.ONETIME, new CorntabUtils.CorntabParam().getRepeatType());
        assertEquals(Repeat.DIY, twoDays.getRepeatType());
        assertEquals("Mon Wed", twoDays.getRepeatString(RuntimeEnvironment.getApplication()));
    }
}
