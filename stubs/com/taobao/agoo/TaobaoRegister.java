// Stand-in for the agoo push channel. There is no push server here: the channel is a local
// bound/unbound state, do-not-disturb is kept, and message clicks and dismissals are recorded.
package com.taobao.agoo;

import android.app.NotificationManager;
import android.content.Context;

import com.aliyun.ams.emas.push.CommonCallback;

import java.util.ArrayList;
import java.util.List;

public class TaobaoRegister {

    private static volatile boolean bound;
    private static volatile boolean doNotDisturbMode;
    private static volatile int[] doNotDisturb;
    private static volatile Class<?> pushMsgReceiveService;
    private static final List<String> clicked = new ArrayList<>();
    private static final List<String> dismissed = new ArrayList<>();

    public static boolean isBound() {
        return bound;
    }

    public static void bindAgoo(Context context, ICallback callback) {
        bound = true;
        if (callback != null) {
            // The callback runs at once on the caller's thread, while the library answers later,
            // after its push server replies.
            callback.onSuccess();
        }
    }

    public static void unbindAgoo(Context context, ICallback callback) {
        bound = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void clearNotificationCreatedByAliyun(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // cancelAll removes every notification this app has posted, not only the push
            // notifications that the library's method clears.
            nm.cancelAll();
        }
    }

    public static void setDoNotDisturbMode(boolean mode) {
        doNotDisturbMode = mode;
    }

    public static void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
        if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23 || startMinute < 0 || startMinute > 59
                || endMinute < 0 || endMinute > 59) {
            callback.onFailed("-1", "invalid time");
            return;
        }
        doNotDisturb = new int[]{startHour, startMinute, endHour, endMinute};
        callback.onSuccess("");
    }

    public static void setPushMsgReceiveService(Class<?> clazz) {
        pushMsgReceiveService = clazz;
    }

    public static Class<?> getPushMsgReceiveService() {
        return pushMsgReceiveService;
    }

    /** Message ids as JSON text, as the push message hands them on. */
    public static void clickMessage(String message) {
        synchronized (clicked) {
            clicked.add(message);
        }
    }

    public static void dismissMessage(String message) {
        synchronized (dismissed) {
            dismissed.add(message);
        }
    }
}
