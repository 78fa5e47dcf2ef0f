/*
 * Static hook taking a device's event code with its device and product ids.
 */
package com.veldevan.independent.utils;

import android.content.Context;

public class MsgEventUtil {
    public static void handleEventMsg(Context context, String deviceId, String productId, String eventCode) {
    }

}
