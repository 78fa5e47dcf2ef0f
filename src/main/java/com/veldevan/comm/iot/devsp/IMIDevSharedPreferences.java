/*
 * Implements the key-value contract over an app-private Android SharedPreferences file, one per
 * device, named by joining the device model and ID. Every write opens an editor and calls apply,
 * so the new value is visible to later reads at once while the disk write finishes in the
 * background. Getters without a default fall back to null, false or zero.
 */
package com.veldevan.comm.iot.devsp;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldevan.comm.BaseApplication;
import com.veldevan.common.model.DeviceInfo;

public class IMIDevSharedPreferences implements IDevSharedPreferences {
    private SharedPreferences mSharedPreferences;

    public IMIDevSharedPreferences(DeviceInfo device) {
        String model = device.getModel();
        String deviceId = device.getDeviceId();
        // Model "cam" and ID "42" give the file "cam42"; any two devices whose model and ID join
        // to the same text share one file.
        mSharedPreferences = BaseApplication.getAppContext().getSharedPreferences(device.getModel() + device.getDeviceId(), Context.MODE_PRIVATE);
    }

    @Override
    public void putValue(String k, String v) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(k, v);
        editor.apply();
    }

    @Override
    public String getStrValue(String k) {
        // Returns null for an absent key, unlike the boolean and numeric getters, which return
        // false or zero.
        return mSharedPreferences.getString(k, null);
    }

    @Override
    public void putBln(String k, boolean v) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(k, v);
        editor.apply();
    }

    @Override
    public boolean getBlnValue(String k) {
        // A key stored under another type makes SharedPreferences throw ClassCastException rather
        // than return the default.
        return mSharedPreferences.getBoolean(k, false);
    }

    @Override
    public boolean getBlnValue(String k, boolean defaultV) {
        return mSharedPreferences.getBoolean(k, defaultV);
    }


    @Override
    public void putInt(String k, int v) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(k, v);
        editor.apply();
    }

    @Override
    public int getIntValue(String k) {
        // Absent keys read as 0, so a stored 0 looks the same as no value; the overload with a
        // default can tell them apart.
        return mSharedPreferences.getInt(k, 0);
    }

    @Override
    public int getIntValue(String k, int defultV) {
        return mSharedPreferences.getInt(k, defultV);
    }

    @Override
    public void putFloat(String k, float v) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(k, v);
        editor.apply();
    }

    @Override
    public float getFloatValue(String k) {
        return mSharedPreferences.getFloat(k, 0f);
    }


    @Override
    public void putLong(String k, long v) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(k, v);
        editor.apply();
    }

    @Override
    public long getLongValue(String k) {
        return mSharedPreferences.getLong(k, 0);
    }

    @Override
    public int getGlobalIntValue(String key) {
        // Reads from this device's file, so a key written by putInt is visible here, and a key
        // written by putGlobalInt is visible to getIntValue.
        return mSharedPreferences.getInt(key, 0);
    }

    @Override
    public void putGlobalInt(String key, int value) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    @Override
    public void putGlobalBln(String key, boolean value) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    @Override
    public void clearAll() {
        // Clears only this device's file; other devices' files keep their entries.
        mSharedPreferences.edit().clear().apply();
    }
}
