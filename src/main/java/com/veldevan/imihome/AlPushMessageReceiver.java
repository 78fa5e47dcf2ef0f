/*
 * Receives push SDK callbacks and turns them into app actions: logging, a local "refresh motion"
 * broadcast for each arriving notification, and app launches when a notification is tapped. A tap
 * with no action goes through startApplication, which does nothing while this process is
 * foreground or visible and otherwise starts the package's launch intent in a new task. An opened
 * notification passes its raw extra string to the static listener set through setPushMsgListener,
 * or, with no listener, starts SplashActivity with that string attached. The listener is static,
 * so every receiver instance shares it until it is replaced or set to null.
 */
package com.veldevan.imihome;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.veldevan.imihome.activity.SplashActivity;
import com.fentaria.loglib.Ilog;

import java.util.Map;

public class AlPushMessageReceiver extends MessageReceiver {

    public static final String ALIYUN_NOTIFICATION_ID = "_ALIYUN_NOTIFICATION_ID_";
    private static final String TAG = AlPushMessageReceiver.class.getSimpleName();

    public static final String ALARM_TYPE = "alarmType";
    public static final String IOT_ID = "iotId";
    public static final String EXPIRE_TIME_UTC = "expireTimeUtc";
    public static final String EVENT_ID = "eventId";
    public static final String EVENT_TYPE = "eventType";

    /**
     * Static, so one listener serves every receiver instance; while it is non-null it replaces the
     * default SplashActivity launch in onNotificationOpened.
     */
    public static IPushMsgListener mPushMsgListener;

    /**
     * Fills a fresh RunningAppProcessInfo with this process's state; both FOREGROUND and VISIBLE
     * count, so a visible but unfocused app is not relaunched by startApplication.
     */
    private boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    /**
     * Looks up the app's own package; a NameNotFoundException is logged and returns false, which
     * makes startApplication skip the launch.
     */
    private boolean isAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Ilog.e(TAG, "isAppInstalled()" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * The action string must match what listeners register for; MJPushBroadcastReceiver sends the
     * same action after storing a motion message.
     */
    private void notifyMotionToLocal(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_message_REFURBISH_MOTION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Uses the share refresh action that MJPushBroadcastReceiver sends after storing
     * share-response and system messages.
     */
    private void notifyShareToLocal(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_message_REFURBISH_SHARE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void onNewIntent(Context context, String extraMap) {
        startApplication(context);
    }

    public static void setPushMsgListener(IPushMsgListener listener) {
        mPushMsgListener = listener;
    }

    /**
     * The early return keeps a running visible app from being pushed to a new launch; if the
     * package has no launch intent (null), nothing is started.
     */
    private void startApplication(Context context) {
        if (foregrounded()) return;

        if (isAppInstalled(context)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                // NEW_TASK is required because this context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns null when the map is null or has no "iotId" key; otherwise the value goes under
     * "key_device_did", the extra CommTestActivity reads. Example: {"iotId":"abc"} gives a Bundle
     * with key_device_did="abc".
     */
    public Bundle doHandleEventPush(Map<String, String> extData) {
        if (extData == null || !extData.containsKey(IOT_ID))
            return null;

        Bundle data = new Bundle();
        String iotId = extData.get(IOT_ID);
        data.putString("key_device_did", iotId);
        return data;
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.d(TAG, "onMessage "
                + "messageid=" + cPushMessage.getMessageId()
                + ",title=" + cPushMessage.getTitle()
                + ",content=" + cPushMessage.getContent());
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // extraMap is dereferenced for logging, so a null map throws here before the local refresh
        // broadcast is sent.
        Log.d(TAG, "onNotification title=" + title + ",summary=" + summary + ",extraMap=" + extraMap.toString());
        // Sent for every notification regardless of its content, so motion listeners refresh on
        // any arrival.
        notifyMotionToLocal(context);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.d(TAG, "onNotificationClickedWithNoAction title=" + title + ",summary=" + summary + ",extraMap=" + extraMap);
        // The extra string is passed on, but whether the app launches depends only on foreground
        // state and installation.
        onNewIntent(context, extraMap);
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.d(TAG, "onNotificationOpened title=" + title + ",summary=" + summary + ",extraMap=" + extraMap);

        //if business data push listener exists,use the listener
        if (mPushMsgListener != null) {
            // The listener receives the raw, unparsed extra string, and the return skips the
            // SplashActivity fallback.
            mPushMsgListener.onClickMsg(extraMap);
            return;
        } else {
            Intent mainIntent = new Intent();
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SplashActivity gets the payload under "ali_push_info"; the flag is needed because
            // the start comes from a non-Activity context.
            mainIntent.putExtra("ali_push_info", extraMap);
            mainIntent.setClass(context, SplashActivity.class);
            context.startActivity(mainIntent);
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.d(TAG, " onNotificationReceivedInApp"
                + " title=" + title
                + ",summary=" + summary
                + ",openActivity=" + openActivity
                + ",openUrl=" + openUrl
                + ",openType=" + openType
                + ",extraMap=" + extraMap);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.d(TAG, "onNotificationRemoved messageId=" + messageId);
    }

    /**
     * Only onClickMsg is called by this class.
     */
    public interface IPushMsgListener {
        void onClickMsg(String msg);

        void onPushMsg(String msg);
    }
}
