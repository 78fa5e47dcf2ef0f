/*
 * Stand-in for com.xiaomi.fastvideo (native GL video renderer library): its log helper, over
 * android.util.Log.
 */
package com.xiaomi.fastvideo;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
