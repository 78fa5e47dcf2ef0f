/*
 * Keeps the last toast in a static field so the next call can cancel it; built on the application
 * context, so the static field holds no Activity.
 */
package com.fentaria.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one still on screen.
 */
public class CustomToast {
    private static Toast sToast;

    public static void showToast(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        sToast.show();
    }
}
