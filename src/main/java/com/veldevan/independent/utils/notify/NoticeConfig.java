/*
 * Settings NoticeManager reads: an optional channel, the id every post reuses, and the small icon.
 */
package com.veldevan.independent.utils.notify;

import android.app.NotificationChannel;

import androidx.annotation.DrawableRes;

/**
 * 通知栏配置
 */
public class NoticeConfig {

    public NotificationChannel mNotificationChannel;
    public int mNotifyId;
    public @DrawableRes
    int mNoticeIcon;
}
