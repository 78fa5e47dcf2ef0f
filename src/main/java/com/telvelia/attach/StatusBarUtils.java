/*
 * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
 * when no such resource id exists.
 */
package com.telvelia.attach;

import android.content.Context;

/**
 * The status bar's height, for bars drawn under it.
 */
public class StatusBarUtils {

    /** The height (px) of the status bar, or 0 when the system does not say. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
