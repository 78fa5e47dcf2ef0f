/*
 * Answers two device questions for the audio path; the echo canceler check never throws. LOLLIPOP
 * is API level 21.
 */
package com.xiaomi.audioprocess;

import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;

/**
 * Device checks of the audio path.
 */
public class AudioUtils {

    /**
     * Whether the device offers a hardware acoustic echo canceler.
     */
    public static boolean isAcousticEchoCancelerApproved() {
        // Any runtime failure or missing native library while asking counts as no echo canceler.
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static boolean runningOnLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
