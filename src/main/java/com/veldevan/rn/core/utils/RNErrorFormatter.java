/*
 * Puts a fixed phrase before the caller's text: archiveError("disk full") gives code -103 and
 * message "archive fail disk full", and ffmpegError uses code -104.
 */
package com.veldevan.rn.core.utils;

import com.facebook.react.bridge.WritableMap;

/**
 * Error maps for failures of a step, carrying the step's own message.
 */
public final class RNErrorFormatter {

    public static WritableMap archiveError(String message) {
        return RnCallbackMapUtil.getCommonErrorMap(-103, "archive fail " + message);
    }

    public static WritableMap ffmpegError(String message) {
        return RnCallbackMapUtil.getCommonErrorMap(-104, "ffmpeg fail " + message);
    }
}
