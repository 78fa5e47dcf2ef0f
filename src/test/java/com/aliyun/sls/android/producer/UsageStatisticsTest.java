package com.aliyun.sls.android.producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.annotation.ReportType;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.AboutActivity;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.UserInfoActivity;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.imihome.activity.license.LicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * From the start: the signed-in account joins the user experience plan on the legal
 * information page (My tab, about); from then on a tap that the program's monitor sees is logged
 * by the program and reaches the log service stand-in, with the tapped view and the page; a list
 * event's element goes with it as its data.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {

    @Test
    public void tapAfterJoiningThePlanReachesTheLogService() {
        TheProgram.answer("account/info", "{\"uid\":\"u-1\",\"nickName\":\"Me\",\"mail\":\"user@example.com\"}");
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // the user page fetches the account's profile
        main.findViewById(R.id.rl_user_info).performClick();
        TheProgram.open(main, UserInfoActivity.class);
        TheProgram.waitUntil("the account's profile", () -> LoginPlatform.getInstance().getLoginComponent().getIMIPeople() != null);
        main.findViewById(R.id.rlAbout).performClick();
        AboutActivity about = TheProgram.open(main, AboutActivity.class);
        about.findViewById(R.id.rl_privacy_item).performClick();
        LicenseActivity legal = TheProgram.open(about, LicenseActivity.class);
        LogProducerClient.clearSentLogs();

        CompoundButton plan = legal.findViewById(R.id.tb_plan);
        // the tap that joins the plan is not sent yet; the next one is
        tap(legal, plan);
        assertTrue(plan.isChecked());
        tap(legal, plan);
        TheProgram.idle();

        List<LogProducerClient.SentLog> logs = LogProducerClient.getSentLogs();
        assertEquals(1, logs.size());
        assertEquals("tb_plan", logs.get(0).contents.get("keyName"));
        assertEquals("u-1", logs.get(0).contents.get("uid"));
        assertTrue(logs.get(0).contents.get("extra").contains("\"window\":\"LicenseActivity\""));

        // a list event's element goes with it as its data
        LogProducerClient.clearSentLogs();
        EventLogHelper.getEventLog().eventList(ReportType.CLICK, "tb_plan", Collections.singletonList(Collections.singletonMap("on", true)));
        assertEquals("{\"on\":true}", LogProducerClient.getSentLogs().get(0).contents.get("data"));
    }

    /** A finger down and up on the view, through the page's window as Android delivers it. */
    private static void tap(android.app.Activity page, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        page.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TheProgram.idle();
    }
}
