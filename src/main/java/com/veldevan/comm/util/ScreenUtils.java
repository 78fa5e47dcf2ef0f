/*
 * Passes the screen width request to DisplayUtils and returns its value unchanged.
 */
package com.veldevan.comm.util;

import android.content.Context;

/**
 * Screen size, as {@link DisplayUtils} gives it.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }
}
