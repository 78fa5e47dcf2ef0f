// Stand-in for the Alibaba IoT platform SDK (log): to android.util.Log, and to the cloud log
// sink the app sets.
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

public class ALog {

    private static volatile IALogCloud cloud;

    public static void setALogCloud(IALogCloud logCloud) {
        cloud = logCloud;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        IALogCloud c = cloud;
        if (c != null) {
            c.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        IALogCloud c = cloud;
        if (c != null) {
            c.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        IALogCloud c = cloud;
        if (c != null) {
            c.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        IALogCloud c = cloud;
        if (c != null) {
            c.e(tag, msg);
        }
    }
}
