/*
 * Requests and abandons permanent audio focus on the music stream, and logs each call with the
 * caller's reason.
 */
package com.xiaomi.audionew;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Takes and gives back the audio focus for the player and the call.
 */
public class AudioFoucsTool {
    private static final String TAG = "AudioFoucsTool";
    /**
     * A single shared listener is used because abandonAudioFocus identifies the request to drop by
     * the listener that was passed to requestAudioFocus.
     */
    private static final AudioManager.OnAudioFocusChangeListener LISTENER =
            focusChange -> Log.d(TAG, "onAudioFocusChange " + focusChange);

    /**
     * @return whether the focus was granted
     */
    public static boolean request(Context context, String reason) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return false;
        }
        int result = manager.requestAudioFocus(LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d(TAG, "request " + reason + " -> " + result);
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED is false, as is a missing service.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void abandon(Context context, String reason) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return;
        }
        int result = manager.abandonAudioFocus(LISTENER);
        Log.d(TAG, "abandon " + reason + " -> " + result);
    }
}
