/*
 * Shows toasts through many overloads that all end in show. A resource id is turned into text on
 * the caller's thread, and the toast itself is made on the main thread. sToast is the shared
 * state: each new toast cancels the previous one first. Because sToast is touched only on the main
 * thread, those accesses stay in order. A null context shows nothing.
 */
package com.veldevan.comm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The app's toasts. Only one is on screen at a time: a new one replaces the last, and a toast
 * asked for off the main thread is shown from the main thread.
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so posted work always runs on the main thread whatever thread
     * posts it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last toast made. It is read and written only inside the runnable in show, which always
     * runs on the main thread.
     */
    private static Toast sToast;

    public static void showMessage(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId) {
        // getString needs a context, so the null check comes before it instead of relying on the
        // check in show.
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showMessage(Context context, CharSequence msg, int duration) {
        show(context, msg, duration);
    }

    public static void showMessage(Context context, int resId, int duration) {
        if (context != null) {
            show(context, context.getString(resId), duration);
        }
    }

    /** A toast in the common style; the same as showMessage. */
    public static void showMessageComm(Context context, int resId) {
        showMessage(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        showMessage(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, int resId) {
        showMessage(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /** A long toast that may be asked for from any thread. */
    public static void showLongToastSafe(Context context, int resId) {
        // It differs from showLongToast in name only; the thread handling comes from show.
        showLongToast(context, resId);
    }

    private static void show(Context context, final CharSequence msg, final int duration) {
        if (context == null) {
            return;
        }
        // Using the application context means the static sToast never holds on to an Activity
        // after it is gone.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Cancelling first makes the old message vanish at once instead of waiting in the
                // queue before the new one.
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(app, msg, duration);
                sToast.show();
            }
        };
        // On the main thread the toast is shown at once, keeping order with the caller's own code.
        // Other threads post it to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            sMainHandler.post(show);
        }
    }
}
