/*
 * Checks the draw-over-other-apps permission through Settings.canDrawOverlays, which exists from
 * Android API level 23.
 */
package com.veldevan.rn.core.utils;

import android.content.Context;
import android.provider.Settings;

public final class PermissionUtil {

    /**
     * Whether the app may draw floating windows over other apps.
     */
    public static boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
