package com.veldevan.independent.utils;

import android.text.TextUtils;

public class IotPlatformUtils {

    /**
     * Empty or null ids give false. Any other id not starting with "veldevan." gives true.
     */
    public static boolean isAL(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        return !did.startsWith("veldevan.");
    }
}
