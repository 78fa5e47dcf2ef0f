/*
 * Stand-in for Tencent MMKV (com.tencent.mmkv): served, but its storage is a native library that
 * cannot load on the JVM. This replacement keeps each MMKV id in its own SharedPreferences file.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context sContext;
    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /** Must run once before any store is opened; returns the folder that holds the stores. */
    public static String initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /** The store of the id. */
    public static MMKV mmkvWithID(String mmapID) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(sContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, String value) {
        // commit() writes the preferences file before it returns, so each encode blocks on disk,
        // where MMKV writes to memory-mapped storage.
        return mPrefs.edit().putString(key, value).commit();
    }

    public String decodeString(String key) {
        return mPrefs.getString(key, null);
    }
}
