/*
 * Reads and writes strings and booleans in one private preferences file, opened by name on every
 * call. Writes use apply, so they return before the disk write ends but are visible to the next
 * read at once. After deleShare removes a key, the next get returns the caller's default.
 */
package com.veldevan.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (one file).
 */
public class SharePreUtil {
    /**
     * Public, so other code can open the same file by this name.
     */
    public static final String SP_NAME = "imi_share_pre";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void deleShare(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
