/*
 * Maps the event page's keys onto the ones ALVodPlayerImpl reads and leaves all playback to that
 * class.
 */
package com.veldevan.media.alibaba.playerImpl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.veldevan.common.model.DeviceInfo;

/**
 * Player of an event's cloud recording: the page gives the event id and the recording's file
 * name ("bundle_key_file_id", "bundle_key_file_name"), and the recording plays as a cloud file of
 * the recorded-video player.
 */
public class ALHlsPlayerImpl extends ALVodPlayerImpl {
    private static final String TAG = "ALHlsPlayerImpl";
    public static final String BUNDLE_KEY_FILE_ID = "bundle_key_file_id";
    public static final String BUNDLE_KEY_HLS_FILE_NAME = "bundle_key_file_name";

    public ALHlsPlayerImpl(Context context, DeviceInfo deviceInfo) {
        // The parent takes the device info first, the reverse order of this constructor.
        super(deviceInfo, context);
    }

    @Override
    public void setDataSource(Bundle extras) {
        // The method works on a copy, so the caller's bundle keeps its keys. All other extras pass
        // through unchanged, and only the file name is added under the parent's key.
        Bundle source = new Bundle(extras);
        source.putString(BUNDLE_KEY_FILE_NAME, extras.getString(BUNDLE_KEY_HLS_FILE_NAME));
        Log.d(TAG, "setDataSource event " + extras.getString(BUNDLE_KEY_FILE_ID)
                + " file " + extras.getString(BUNDLE_KEY_HLS_FILE_NAME));
        super.setDataSource(source);
    }
}
