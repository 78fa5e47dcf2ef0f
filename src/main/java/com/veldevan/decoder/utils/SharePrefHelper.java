/*
 * Reads and writes strings in a private SharedPreferences file named by the caller. Writes use
 * apply, so memory updates at once and the disk write happens in the background.
 */
package com.veldevan.decoder.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one named SharedPreferences file.
 */
public class SharePrefHelper {
    private final SharedPreferences preferences;

    public SharePrefHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or "" when there is none
     */
    public String getStrValue(String key) {
        return preferences.getString(key, "");
    }

    public void putValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
