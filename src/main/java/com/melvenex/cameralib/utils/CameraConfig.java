/*
 * Process-wide screen and camera settings held in static fields. init reads the display metrics
 * and the debuggable flag from a Context. The byte-order and PKCS flags are written and read
 * through accessors that synchronize on the class. Until init runs, the UI_ fields keep their zero
 * defaults.
 */
package com.melvenex.cameralib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 保存摄像机的一些配置数据，比如字节序等。
 */
public class CameraConfig {
    public static float UI_DENSITY;
    public static int UI_DENSITYDPI;
    public static int UI_SCREEN_HEIGHT;
    public static int UI_SCREEN_WIDTH;

    private static boolean mIsBigOrder = false; // 大小端

    private static boolean mIsDebug = false;
    private static boolean mIsPkcs = false;   // 默认不是Pkcs
    public static synchronized boolean getByteOrder() {
        return mIsBigOrder;
    }

    public static boolean getDebug() {
        return mIsDebug;
    }
    public static synchronized boolean getPkcs() {
        return mIsPkcs;
    }

    public static void init(Context context) {
        updateScreenDimension(context);
        // True only when the app is built debuggable; in this class, only init assigns it.
        mIsDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static synchronized void setByteOrder(boolean isBigOrder) {
        mIsBigOrder = isBigOrder;
    }

    public static synchronized void setPkcs(boolean isPkcs) {
        mIsPkcs = isPkcs;
    }

    private static void updateScreenDimension(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // In landscape the two values are swapped, so metrics of 1920x1080 store a width of 1080
        // and a height of 1920.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            UI_SCREEN_WIDTH = dm.heightPixels;
            UI_SCREEN_HEIGHT = dm.widthPixels;
        } else {
            UI_SCREEN_WIDTH = dm.widthPixels;
            UI_SCREEN_HEIGHT = dm.heightPixels;
        }
        UI_DENSITY = dm.density;
        UI_DENSITYDPI = dm.densityDpi;
    }
}
