/*
 * Keeps SDK-side strings and ints in its own private preferences file, separate from the app's
 * SharePreUtil file, so keys in the two cannot collide. The file is opened by name on every call.
 * Writes use apply, so the next read sees them at once while the disk write finishes in the
 * background.
 */
package com.veldevan.common.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK side's preferences (one file).
 */
public class SPUtil {
    private static final String SP_NAME = "il_sdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading an int under a key that holds another type throws ClassCastException, as
        // SharedPreferences does.
        return sp(context).getInt(key, defValue);
    }
}
