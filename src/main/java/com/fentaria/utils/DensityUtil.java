/*
 * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 plus 0.5, so 28.
 */
package com.fentaria.utils;

import android.content.Context;

/**
 * dp and px conversion by the screen density.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
