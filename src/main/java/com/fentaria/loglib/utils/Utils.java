/*
 * Holds a helper that derives a per-installation id, cached in a static field so preferences are
 * read at most once per process.
 */
package com.fentaria.loglib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentaria.loglib.Ilog;

import java.util.UUID;

/**
 * Helpers of the log library.
 */
public class Utils {
    private static final String PREFS = "loglib_device";
    private static final String KEY_ID = "device_id";
    private static String sDeviceId;

    /**
     * An id of this installation: made once and kept in preferences (when the log library has
     * a context), so logs and reports from one phone can be told apart.
     */
    public static synchronized String getDeviceIdInner() {
        if (sDeviceId != null) {
            return sDeviceId;
        }
        Context context = Ilog.getContext();
        if (context == null) {
            // Without a context the random id is cached but not stored, and later calls return it
            // even once a context exists.
            return sDeviceId = UUID.randomUUID().toString().replace("-", "");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            // apply stores asynchronously, so the id is returned before it reaches disk.
            sp.edit().putString(KEY_ID, id).apply();
        }
        return sDeviceId = id;
    }
}
