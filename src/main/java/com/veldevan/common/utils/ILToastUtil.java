/*
 * Shows long toasts from a resource id or a text. A null context does nothing, and the application
 * context is used so the toast is not tied to the caller's activity.
 */
package com.veldevan.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the SDK side.
 */
public class ILToastUtil {

    public static void showLongToast(Context context, int resId) {
        if (context != null) {
            showLongToast(context, context.getString(resId));
        }
    }

    public static void showLongToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}
