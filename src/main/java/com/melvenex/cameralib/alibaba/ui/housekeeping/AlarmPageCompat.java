/*
 * Chooses which housekeeping activity Intent to build from a product key. A key equal to IPC026_AL
 * goes to the IPC026 variant, and any other key, null included, goes to the general activity.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AlarmPageCompat {
    /**
     * Compared by TextUtils.equals, so the match is exact and case-sensitive, and null never
     * matches.
     */
    public static final String IPC026_AL = "a1FKrifIRwH";

    public static Intent createIntent(String productKey, Context context) {
        Intent intent;
        if (TextUtils.equals(productKey, IPC026_AL)) {
            intent = AlHouseKeepingActivityIPC026.createIntent(context);
        } else {
            intent = AlHouseKeepingActivity.createIntent(context);
        }
        return intent;
    }

    /**
     * Same choice as the overload above, with the time passed straight to the chosen activity's
     * factory.
     */
    public static Intent createIntent(String productKey, Context context, long time) {
        Intent intent = null;
        if (TextUtils.equals(productKey, IPC026_AL)) {
            intent = AlHouseKeepingActivityIPC026.createIntent(context, time);
        } else {
            intent = AlHouseKeepingActivity.createIntent(context, time);
        }
        return intent;
    }
}
