/*
 * Keeps one device's local viewing settings in a SharedPreferences file named productKey +
 * deviceName. The constructor loads every value into fields, getters return those cached fields,
 * and setters write through to the preferences only when the value changes. The privacy and
 * housekeeping flags instead read and write the preferences directly on every call.
 */
package com.melvenex.cameralib.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldevan.comm.BaseApplication;

/**
 * 设备对应的本地属性
 */
public class CameraLocalSettings {

    private static final String ATTR_WIFI = "only_wifi";
    private SharedPreferences mSharedPreferences;
    private boolean mCorrectLensDistort = false;
    private int mRotation;
    private boolean mOnlyWifi;
    private boolean mAudioMute;
    private int mVideoQuality;
    private boolean isShowPrivacy;
    private boolean isShowHouseKeeping;

    public CameraLocalSettings(String deviceName, String productKey) {
        Context context = BaseApplication.getAppContext();
        // The name is plain concatenation, so product "p1" with device "d2" shares a file with
        // product "p" and device "1d2".
        mSharedPreferences = context.getSharedPreferences(productKey + deviceName, Context.MODE_PRIVATE);
        // Defaults when a key is absent: correction on, rotation 0, not muted, quality 2, Wi-Fi
        // only on, both show flags on.
        mCorrectLensDistort = mSharedPreferences.getBoolean("correct_lens_distort", true);
        mRotation = mSharedPreferences.getInt("rotation", 0);
        mAudioMute = mSharedPreferences.getBoolean("audio_mute", false);
        mVideoQuality = mSharedPreferences.getInt("video_quality", 2);
        mOnlyWifi = mSharedPreferences.getBoolean(ATTR_WIFI, true);
        isShowPrivacy = mSharedPreferences.getBoolean("key_privacy", true);
        isShowHouseKeeping = mSharedPreferences.getBoolean("key_housekeeping", true);
    }

    /**
     * Empties the stored file but not the fields, so cached getters keep old values until a new
     * instance is built, while the two show getters return defaults at once.
     */
    public void clearAll() {
        mSharedPreferences.edit().clear().apply();
    }

    public boolean getOnlyWifi() {
        return mOnlyWifi;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getVideoQuality() {
        return mVideoQuality;
    }

    public boolean isAudioMute() {
        return mAudioMute;
    }

    public boolean isCorrectLensDistort() {
        return mCorrectLensDistort;
    }

    /**
     * Reads the preferences rather than the field, so a value saved by setShowHouseKeeping is seen
     * on the next call.
     */
    public boolean isShowHouseKeeping() {
        return mSharedPreferences.getBoolean("key_housekeeping", true);
    }

    public boolean isShowPrivacy() {
        return mSharedPreferences.getBoolean("key_privacy", true);
    }

    /**
     * Equal values are skipped so no write happens; apply() saves asynchronously while the field
     * updates at once.
     */
    public void setAudioMute(boolean mute) {
        if (mAudioMute != mute) {
            mAudioMute = mute;
            mSharedPreferences.edit().putBoolean("audio_mute", mAudioMute).apply();
        }
    }

    public void setCorrectLensDistort(boolean correct) {
        if (mCorrectLensDistort != correct) {
            mCorrectLensDistort = correct;
            mSharedPreferences.edit().putBoolean("correct_lens_distort", mCorrectLensDistort).apply();
        }
    }

    public void setOnlyWifi(boolean onlyWifi) {
        if (mOnlyWifi != onlyWifi) {
            mOnlyWifi = onlyWifi;
            mSharedPreferences.edit().putBoolean(ATTR_WIFI, mOnlyWifi).apply();
        }
    }

    public void setRotation(int rotation) {
        if (rotation != mRotation) {
            mRotation = rotation;
            mSharedPreferences.edit().putInt("rotation", mRotation).apply();
        }
    }

    /**
     * Writes only to the preferences; the isShowHouseKeeping field is left as loaded.
     */
    public void setShowHouseKeeping(boolean isShow) {
        mSharedPreferences.edit().putBoolean("key_housekeeping", isShow).apply();
    }

    public void setShowPrivacy(boolean isShow) {
        mSharedPreferences.edit().putBoolean("key_privacy", isShow).apply();
    }

    public void setVideoQuality(int videoQuality) {
        if (mVideoQuality != videoQuality) {
            mVideoQuality = videoQuality;
            mSharedPreferences.edit().putInt("video_quality", mVideoQuality).apply();
        }
    }
}
