/*
 * Holds the notification id, the small icon resource and an optional Android 8.0 channel, which
 * the notice manager reads when it posts.
 */
package com.veldevan.link.notify;

import android.app.NotificationChannel;

import androidx.annotation.DrawableRes;

public class NoticeConfig {
    /**
     * 通知id
     */
    public int mNotifyId;
    /**
     * 小图标
     */
    @DrawableRes
    public int mNoticeIcon;
    /**
     * channel目前特指android8.0中特有的组通知概念
     */
    public NotificationChannel mNotificationChannel;
}
