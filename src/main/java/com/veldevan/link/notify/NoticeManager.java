/*
 * Posts and updates one notification under the configured id, so each call replaces the previous
 * one instead of adding another. The constructor builds a single builder and, on Android 8.0 and
 * later, registers a channel whose id that builder already uses. The public methods then set title
 * and text on the shared builder and post it again. Because the builder is reused, settings such
 * as the content intent, auto-cancel and progress from an earlier call stay in place for later
 * ones.
 */
package com.veldevan.link.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NoticeManager {
    private static final String TAG = "NoticeManager";

    public static final String DEFAULT_CHANNEL_ID = "notify_push";
    public static final String DEFAULT_CHANNEL_NAME = "onNotification";

    private NoticeConfig noticeConfig;

    private NotificationManagerCompat notificationManager;

    private NotificationCompat.Builder builder;

    /**
     * The config is kept and read again at each post for its id; the default sound is set once
     * here, and the channel is registered only on API 26 and up.
     */
    public NoticeManager(Context context, NoticeConfig noticeConfig) {
        this.noticeConfig = noticeConfig;
        notificationManager = NotificationManagerCompat.from(context);
        builder = createBuilder(context).setDefaults(NotificationCompat.DEFAULT_SOUND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    /**
     * Below API 26 the default id is passed and channels play no part; on 26 and up the id comes
     * from getChannelId, so posts land in the channel that createChannel registers.
     */
    private NotificationCompat.Builder createBuilder(Context context) {
        String channelId = DEFAULT_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = getChannelId();
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(noticeConfig.mNoticeIcon)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        // Uses the default channel when the config supplies none, matching the fallback in
        // getChannelId so both resolve the same id.
        NotificationChannel channel = noticeConfig.mNotificationChannel;
        if (channel == null) {
            channel = createDefaultChannel();
        }
        notificationManager.createNotificationChannel(channel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createDefaultChannel() {
        // The channel has default importance and no sound of its own; on API 26 and up the
        // channel's settings apply, not the builder's defaults.
        NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("版本更新!");
        channel.setShowBadge(true);
        channel.setSound(null, null);
        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String getChannelId() {
        NotificationChannel channel = noticeConfig.mNotificationChannel;
        if (channel == null) {
            return DEFAULT_CHANNEL_ID;
        }
        String channelId = channel.getId();
        if (TextUtils.isEmpty(channelId)) {
            return DEFAULT_CHANNEL_ID;
        }
        return channelId;
    }

    /**
     * 显示文件下载进度
     *
     * @param title   标题
     * @param content 内容(进度)
     * @param max     最大
     * @param current 当前进度
     */
    public void downloadNotification(String title, String content, int max, int current) {
        builder.setContentTitle(title)
                .setContentText(content)
                .setProgress(max, current, max == -1);
        Notification notification = builder.build();
        notificationManager.notify(noticeConfig.mNotifyId, notification);
    }

    /**
     * 更新下载成功状态
     *
     * @param title   标题
     * @param content 内容
     */
    public void overNotification(String title, String content) {
        // Only title and text change here, and any progress set earlier by downloadNotification
        // remains on the shared builder.
        builder.setContentTitle(title)
                .setContentText(content);
        notificationManager.notify(noticeConfig.mNotifyId, builder.build());
    }

    /**
     * 开始显示通知
     *
     * @param title   通知标题
     * @param content 通知内容
     */
    public void startNotification(String title, String content) {
        Log.d(TAG, "startNotification title : " + title + " content :" + content);
        // Auto-cancel is turned on here and stays on for every later post through the same
        // builder.
        builder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        notificationManager.notify(noticeConfig.mNotifyId, builder.build());
    }

    /**
     * 开始显示通知
     *
     * @param title         通知标题
     * @param content       通知内容
     * @param pendingIntent 要指定的意图
     */
    public void startNotification(String title, String content, PendingIntent pendingIntent) {
        Log.d(TAG, "startNotification title : " + title + " content :" + content);
        // The intent is stored on the shared builder before delegating, so it also applies to
        // every later post.
        builder.setContentIntent(pendingIntent);
        startNotification(title, content);
    }
}
