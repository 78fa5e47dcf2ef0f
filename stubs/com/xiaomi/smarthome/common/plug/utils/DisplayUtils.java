/*
 * Stand-in for the smart-home plugin library's DisplayUtils (not served): dp to px.
 */
package com.xiaomi.smarthome.common.plug.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
