/*
 * Opens the event pictures page for IPC026 cameras; the only difference is that a picture opens in
 * the IPC026 review page.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.content.Context;
import android.content.Intent;

/**
 * The event pictures page of the IPC026 camera, whose pictures open in their own review page.
 */
public class AlHouseKeepingActivityIPC026 extends AlHouseKeepingActivity {

    /**
     * Static methods are not overridden, so this class needs its own createIntent pair; the
     * parent's pair would start AlHouseKeepingActivity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AlHouseKeepingActivityIPC026.class);
    }

    public static Intent createIntent(Context context, long time) {
        return createIntent(context).putExtra(KEY_TIME, time);
    }

    @Override
    protected Class<?> reviewPage() {
        return AlHouseKeepingPicReviewActivityIPC026.class;
    }
}
