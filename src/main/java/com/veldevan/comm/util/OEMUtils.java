/*
 * Hands out the common package's OEM configuration object under the app-side name. getInstance
 * takes a Context and getOemUtils does not; both return whatever the common class returns.
 */
package com.veldevan.comm.util;

import android.content.Context;

/**
 * The app side's way to the OEM configuration, held by {@link com.veldevan.common.utils.OEMUtils}.
 */
public class OEMUtils {

    public static com.veldevan.common.utils.OEMUtils getInstance(Context context) {
        return com.veldevan.common.utils.OEMUtils.getInstance(context);
    }

    public static com.veldevan.common.utils.OEMUtils getOemUtils() {
        return com.veldevan.common.utils.OEMUtils.getOemUtils();
    }
}
