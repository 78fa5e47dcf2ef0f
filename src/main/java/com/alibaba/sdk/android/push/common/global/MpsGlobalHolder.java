/*
 * Holds process-wide push settings in volatile static fields: debug flag, channel process name,
 * custom message service class, and notification icon, sound, ID and request code. Callers read
 * them through the static getters here. The notification ID and intent request code are filled in
 * lazily: on first read each is drawn from one shared Random and cached, so later reads return the
 * same number.
 */
package com.alibaba.sdk.android.push.common.global;

import android.graphics.Bitmap;

import java.util.Random;

public class MpsGlobalHolder {

    /**
     * 用来调试
     */
    volatile static boolean mIsDebug = false;

    /**
     * 默认的ChannelProcessName
     */
    volatile static String sChannelProcessName = ":channel";

    /**
     * 自定义消息接受IntentService
     */
    volatile static Class sCustomMessageIntentService = null;

    /**
     * 通知ID
     */
    volatile static int NotificationId = 0;

    /**
     * 设置通知的小图标
     */
    volatile static int NotificationSmallIconId = 0;

    /**
     * 设置通知的默认声音
     */
    volatile static String NotificationSoundPath = null;

    /**
     * 设置通知的默认大图标
     */
    volatile static Bitmap NotificationLargeIconBitmap;

    /**
     * 通知意图跳转点开activity的requestCode
     */
    volatile static int NotificationIntentRequestCode = 0;

    /**
     * Shared by both lazy getters below, created on first need and seeded with the current time in
     * milliseconds.
     */
    volatile static Random randomGen = null;

    /**
     * Exclusive upper bound for drawn values, so a generated ID or request code falls in
     * 0..999999.
     */
    final static int REQUEST_CODE_RANGE = 1000000;

    public static String getNotificationSoundPath() {
        return NotificationSoundPath;
    }

    /**
     * Zero means not yet assigned: the first call draws a value, for example 123456, and caches it
     * so every later call returns 123456; a draw of 0 leaves the field unassigned, so the next
     * call draws again.
     */
    public static int getNotificationId() {
        if(NotificationId == 0) {
            if (randomGen == null) {
                randomGen = new Random(System.currentTimeMillis());
            }
            NotificationId = randomGen.nextInt(REQUEST_CODE_RANGE);
            if (NotificationId < 0) {
                NotificationId = NotificationId * -1;
            }
        }
        return NotificationId;
    }

    public static int getNotificationSmallIconId() {
        return NotificationSmallIconId;
    }

    public static Bitmap getNotificationLargeIconBitmap() { return NotificationLargeIconBitmap; }

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static String getChannelProcessName() {
        return sChannelProcessName;
    }

    /**
     * Same lazy scheme as getNotificationId, but cached in its own field, so the request code is
     * drawn separately from the notification ID.
     */
    public static int getNotificationIntentRequestCode() {
        if(NotificationIntentRequestCode == 0) {
            if (randomGen == null) {
                randomGen = new Random(System.currentTimeMillis());
            }
            NotificationIntentRequestCode = randomGen.nextInt(REQUEST_CODE_RANGE);
            if (NotificationIntentRequestCode < 0) {
                NotificationIntentRequestCode = NotificationIntentRequestCode * -1;
            }
        }
        return NotificationIntentRequestCode;
    }

    public static Class getCustomMessageIntentService() {
        return sCustomMessageIntentService;
    }

}
