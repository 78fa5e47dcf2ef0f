// Stand-in for the Alibaba cloud push SDK: writes the push settings that MpsGlobalHolder keeps.
package com.alibaba.sdk.android.push.common.global;

import android.graphics.Bitmap;

public class MpsGlobalSetter {

    public static void setDebug(boolean debug) {
        MpsGlobalHolder.mIsDebug = debug;
    }

    public static void setNotificationSmallIconId(int id) {
        MpsGlobalHolder.NotificationSmallIconId = id;
    }

    public static void setNotificationSoundPath(String path) {
        MpsGlobalHolder.NotificationSoundPath = path;
    }

    public static void setNotificationLargeIconBitmap(Bitmap bitmap) {
        MpsGlobalHolder.NotificationLargeIconBitmap = bitmap;
    }
}
