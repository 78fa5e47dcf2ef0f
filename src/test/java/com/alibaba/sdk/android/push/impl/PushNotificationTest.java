/*
 * Runs end to end against the whole app, delivering each push as a broadcast in the push
 * receiver's format. push sends the broadcast, lets the app idle and returns the single
 * notification shown. tap fires that notification's content intent, builds the splash from the
 * intent it started and follows it to the main page. The device push runs first, and its started
 * device page is read before the second push is tapped.
 */
package com.alibaba.sdk.android.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.SplashActivity;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * From the start: a push that reaches the signed-in app becomes a notification; its tap
 * opens the splash screen with the push's extras and the splash hands them to the main page: a
 * push that names the account's device opens that device's page, one that names no device shows
 * the messages tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushNotificationTapOpensTheDeviceOrTheMessagesTab() throws Exception {
        // The account's only device is iot-1, the id the first push names in its extras.
        TheProgram.startWithDevices("[{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Door\",\"status\":1,\"owned\":1}]");

        // a motion alarm of the account's camera opens that device's page
        Notification alarm = push("m1", "Motion", "Someone at the door", "{\"iotId\":\"iot-1\",\"eventType\":\"motion\"}");
        assertEquals("Motion", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone at the door", alarm.extras.getString(Notification.EXTRA_TEXT));
        ImiHomeMainActivity main = tap(alarm);
        // The device page may start after the main page opens, so the test polls for it instead of
        // checking once.
        TheProgram.waitUntil("the alarm's device page to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent device = shadowOf(main).getNextStartedActivity();
        assertNotNull(device);
        // Device pages run as ReactNativePluginActivity.
        assertEquals(ReactNativePluginActivity.class.getName(), device.getComponent().getClassName());

        // a push that names no device shows the messages tab
        ImiHomeMainActivity messages = tap(push("m2", "Share", "A device was shared with you", "{\"msgType\":\"share\"}"));
        ViewPager2 pages = messages.findViewById(R.id.main_vp2);
        ViewGroup tabs = messages.findViewById(R.id.main_tab_bar);
        // Index 2 is the messages tab, and the pager and the tab bar's selected child must both
        // show it.
        assertEquals(2, pages.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    /** The push as the push channel hands it to the app: the notification it shows. */
    private static Notification push(String id, String title, String content, String extras) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so the one notification found afterwards belongs to this push and the
        // earlier push is not counted again.
        nm.cancelAll();
        // setPackage makes the broadcast explicit, so it goes only to the app's own receiver.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TYPE, "notification")
                .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, id)
                .putExtra(MessageReceiver.EXTRA_TITLE, title)
                .putExtra(MessageReceiver.EXTRA_CONTENT, content)
                .putExtra(MessageReceiver.EXTRA_EXT, extras));
        // Lets the receiver, and anything it posts, run before the notifications are read.
        TheProgram.idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Taps the notification: the splash it opens hands the push on to the main page. */
    private static ImiHomeMainActivity tap(Notification notification) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        notification.contentIntent.send();
        TheProgram.idle();
        // The content intent starts its activity through the application, so the application's
        // shadow records the start.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the recorded intent, so the splash receives the push extras.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
        // Advances the main looper clock by five seconds, running any work the splash delayed by
        // up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return TheProgram.open(splash, ImiHomeMainActivity.class);
    }
}
