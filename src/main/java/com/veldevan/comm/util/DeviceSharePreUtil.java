/*
 * Wraps one private SharedPreferences file per device. Each getter returns "", 0 or false for a
 * missing key, and each put writes asynchronously with apply.
 */
package com.veldevan.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept per device: the file is named by the given file name and device id.
 */
public class DeviceSharePreUtil {
    private final SharedPreferences mSp;

    public DeviceSharePreUtil(Context context, String fileName, String deviceId) {
        // For example, fileName "cfg" and deviceId "42" open the file "cfg_42", and a null
        // deviceId gives "cfg_null".
        mSp = context.getSharedPreferences(fileName + "_" + deviceId, Context.MODE_PRIVATE);
    }

    public void putValue(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public String getStrValue(String key) {
        return mSp.getString(key, "");
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public long getLongValue(String key) {
        return mSp.getLong(key, 0L);
    }

    public void putBln(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public boolean getBlnValue(String key) {
        return mSp.getBoolean(key, false);
    }
}
