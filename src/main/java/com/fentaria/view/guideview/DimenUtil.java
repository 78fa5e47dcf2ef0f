/*
 * Converts scaled pixels to pixels, rounding to the nearest whole pixel by adding 0.5 before
 * truncating.
 */
package com.fentaria.view.guideview;

import android.content.Context;

/**
 * sp to px.
 */
public class DimenUtil {

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

}
