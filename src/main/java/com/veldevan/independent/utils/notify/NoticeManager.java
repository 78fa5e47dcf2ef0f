/*
 * Shows download-progress notifications through one NotificationCompat.Builder created in the
 * constructor and reused for every post. Each post goes out under the config's mNotifyId, so a new
 * call replaces the notification already shown. On API 26 and above the constructor first
 * registers the config's channel, or a default silent one, and the builder targets that channel
 * id. Setters accumulate on the shared builder, so the auto-cancel, content intent and progress
 * set by one call stay on later posts unless overwritten.
 */
package com.veldevan.independent.utils.notify;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * 下载显示通知栏工具类
 */
public class NoticeManager {

    private static final String TAG = "NoticeManager";
    private NotificationCompat.Builder mBuilder;
    private NotificationManagerCompat mManagerCompat;
    private NoticeConfig mNoticeConfig;

    //默认渠道id和渠道name
    public static final String DEFAULT_CHANNEL_ID = "notify_push";
    public static final String DEFAULT_CHANNEL_NAME = "onNotification";

    public NoticeManager(Context context, NoticeConfig config) {
        // Must be assigned before builderNotification runs, because it reads the icon and channel
        // from the config.
        this.mNoticeConfig = config;
        mManagerCompat = NotificationManagerCompat.from(context);
        // DEFAULT_SOUND takes effect only below API 26; from there the channel's own sound setting
        // governs.
        mBuilder = builderNotification(context).setDefaults(NotificationCompat.DEFAULT_SOUND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android26();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void android26() {
        // A null config channel is replaced by the default one, and it is registered before any
        // notify call, so the builder's channel id exists.
        NotificationChannel mNotificationChannel = mNoticeConfig.mNotificationChannel;
        if (mNotificationChannel == null) {
            mNotificationChannel = defaultNotificationChannel();
        }
        mManagerCompat.createNotificationChannel(mNotificationChannel);
    }

    /**
     * 创建notification
     */
    private NotificationCompat.Builder builderNotification(Context context) {
        // Below API 26 there are no channels, so the fixed default id is enough.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getNotificationChannelId() : DEFAULT_CHANNEL_ID;
        return new NotificationCompat.Builder(context,channelId)
                .setSmallIcon(mNoticeConfig.mNoticeIcon)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }

    /**
     * 构建默认notificationChannel
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel defaultNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                DEFAULT_CHANNEL_NAME, NotificationManagerCompat.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("版本更新!");
        notificationChannel.setShowBadge(true);
        // A null sound keeps the default channel silent despite its default importance.
        notificationChannel.setSound(null, null);
        return notificationChannel;
    }

    /**
     * 获取NotificationChannelId
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String getNotificationChannelId() {
        NotificationChannel notificationChannel = mNoticeConfig.mNotificationChannel;
        // With no config channel this returns the id of the default channel that android26
        // registers; an empty id also falls back to it.
        if (notificationChannel == null) {
            return DEFAULT_CHANNEL_ID;
        }
        String channelId = notificationChannel.getId();
        if (TextUtils.isEmpty(channelId)) {
            return DEFAULT_CHANNEL_ID;
        }
        return channelId;
    }

    /**
     * 下载通知
     *
     * @param title    标题
     * @param content  内容
     * @param max      进度条最大值
     * @param progress 进度
     */
    public void downloadNotification(String title, String content, int max, int progress) {
        mBuilder.setContentTitle(title)
                .setContentText(content)
                .setProgress(max, progress, max == -1);
        mManagerCompat.notify(mNoticeConfig.mNotifyId, mBuilder.build());
    }

    /**
     * 完成下载通知
     *
     * @param title   标题
     * @param content 内容
     */
    public void overNotification(String title, String content) {

        // Changes title and text on the shared builder under the same id, so the download
        // notification is updated and no second one appears.
        mBuilder.setContentTitle(title)
                .setContentText(content);
        mManagerCompat.notify(mNoticeConfig.mNotifyId, mBuilder.build());

    }

    /**
     * 开始下载通知
     */
    public void startNotification(String title, String content) {
        Log.d(TAG, "startNotification " + "title : " + title + " content :" + content);

        mBuilder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        mManagerCompat.notify(mNoticeConfig.mNotifyId, mBuilder.build());
    }

    /**
     * 开始下载通知
     */
    public void startNotification(String title, String content, PendingIntent pendingIntent) {
        Log.d(TAG, "startNotification " + "title : " + title + " content :" + content);
        // The intent stays on the builder, so later posts open it too.
        mBuilder.setContentIntent(pendingIntent);
        startNotification(title, content);
    }

}
