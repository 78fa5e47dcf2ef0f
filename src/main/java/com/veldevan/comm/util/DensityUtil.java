/*
 * Forwards both conversions to DisplayUtils, so the two classes give the same rounded results.
 */
package com.veldevan.comm.util;

import android.content.Context;

/**
 * dp and px conversion, as {@link DisplayUtils} does it.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int px2dip(Context context, float px) {
        return DisplayUtils.px2dip(context, px);
    }
}
