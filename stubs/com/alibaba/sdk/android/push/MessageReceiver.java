// Stand-in for the Alibaba cloud push SDK's receiver. There is no push server here: a push is an
// intent with ACTION_RECEIVE sent to the app's receiver (by the run or a test). A notification
// push (EXTRA_TYPE "notification") is posted as an Android notification whose tap sends
// ACTION_OPENED back to the same receiver, then onNotification is called; a message push (type
// "message") goes to onMessage. ACTION_OPENED calls onNotificationOpened with the push's extras.
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.common.global.MpsGlobalHolder;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    /** The push's extra fields as a JSON object text. */
    public static final String EXTRA_EXT = "extraMap";
    public static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String ext = intent.getStringExtra(EXTRA_EXT);
        if (ACTION_RECEIVE.equals(action)) {
            if ("message".equals(intent.getStringExtra(EXTRA_TYPE))) {
                CPushMessage message = new CPushMessage();
                message.setMessageId(intent.getStringExtra(EXTRA_MESSAGE_ID));
                message.setTitle(title);
                message.setContent(content);
                onMessage(context, message);
            } else {
                showNotification(context, intent);
                onNotification(context, title, content, toMap(ext));
            }
        } else if (ACTION_OPENED.equals(action)) {
            onNotificationOpened(context, title, content, ext);
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    private static Map<String, String> toMap(String ext) {
        Map<String, String> map = new LinkedHashMap<>();
        if (ext != null && !ext.isEmpty()) {
            JSONObject o = JSON.parseObject(ext);
            for (String key : o.keySet()) {
                map.put(key, o.getString(key));
            }
        }
        return map;
    }

    private void showNotification(Context context, Intent push) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent opened = new Intent(push).setAction(ACTION_OPENED).setClass(context, getClass());
        Intent removed = new Intent(push).setAction(ACTION_REMOVED).setClass(context, getClass());
        int code = MpsGlobalHolder.getNotificationIntentRequestCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        int icon = MpsGlobalHolder.getNotificationSmallIconId();
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(push.getStringExtra(EXTRA_TITLE))
                .setContentText(push.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, code, opened, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, code + 1, removed, flags));
        if (MpsGlobalHolder.getNotificationLargeIconBitmap() != null) {
            builder.setLargeIcon(MpsGlobalHolder.getNotificationLargeIconBitmap());
        }
        nm.notify(MpsGlobalHolder.getNotificationId(), builder.build());
    }

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    /**
     * onReceive never calls this or onNotificationReceivedInApp, unlike the push SDK, which
     * reports no-action clicks and foreground arrivals through them.
     */
    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
