package com.alibaba.sdk.android.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 29: a push that reaches the app becomes a notification; tapping it opens the app's start
 * page with the push's extras, where the app reads which page to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {

    @Test
    public void receivedPushBecomesNotificationAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String extras = "{\"iotId\":\"dev-1\",\"eventType\":\"motion\"}";
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TYPE, "notification")
                .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, "m1")
                .putExtra(MessageReceiver.EXTRA_TITLE, "Motion")
                .putExtra(MessageReceiver.EXTRA_CONTENT, "Someone at the door")
                .putExtra(MessageReceiver.EXTRA_EXT, extras));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Motion", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone at the door", notification.extras.getString(Notification.EXTRA_TEXT));

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("com.veldevan.imihome.activity.SplashActivity", opened.getComponent().getClassName());
        assertEquals(extras, opened.getStringExtra("ali_push_info"));
    }
}
