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
import com.veldevan.comm.provider.ApplicationContextProvider;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Job 29 from the start: a push that reaches the signed-in app becomes a notification; its tap
 * opens the splash screen with the push's extras, the splash hands them to the main page, and a
 * push that names no device shows the messages tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushNotificationTapOpensTheMessagesTab() throws Exception {
        // Android creates the manifest's providers at process start; Robolectric only on first use
        Robolectric.setupContentProvider(ApplicationContextProvider.class);
        TheProgram.startSignedIn();
        Application app = RuntimeEnvironment.getApplication();
        String extras = "{\"msgType\":\"share\",\"eventType\":\"share\"}";
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TYPE, "notification")
                .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, "m1")
                .putExtra(MessageReceiver.EXTRA_TITLE, "Share")
                .putExtra(MessageReceiver.EXTRA_CONTENT, "A device was shared with you")
                .putExtra(MessageReceiver.EXTRA_EXT, extras));
        TheProgram.idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Share", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A device was shared with you", notification.extras.getString(Notification.EXTRA_TEXT));

        notification.contentIntent.send();
        TheProgram.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        ImiHomeMainActivity main = TheProgram.open(splash, ImiHomeMainActivity.class);
        ViewPager2 pages = main.findViewById(R.id.main_vp2);
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        assertEquals(2, pages.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }
}
