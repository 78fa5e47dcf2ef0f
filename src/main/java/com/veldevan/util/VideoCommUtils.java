/*
 * Holds a log tag and handleG7112Aac, which returns false whatever its arguments.
 */
package com.veldevan.util;

public class VideoCommUtils {

    public final static String TAG = "VideoCommUtils";

    public static boolean handleG7112Aac(String tmpFile, int g711SpeedCompensation, String aacFile, int g711Foramt) {
        return false;
    }
}
