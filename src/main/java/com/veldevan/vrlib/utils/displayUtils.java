/*
 * Compares the current orientation with the one seen on the previous call, which is kept in a
 * static field shared by all callers. The first call only records it and returns false.
 */
package com.veldevan.vrlib.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells whether the screen turned between portrait and landscape since the last check.
 */
public class displayUtils {
    private static int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    public static synchronized boolean isScreenChange(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        boolean changed = lastOrientation != Configuration.ORIENTATION_UNDEFINED && orientation != lastOrientation;
        lastOrientation = orientation;
        return changed;
    }
}
