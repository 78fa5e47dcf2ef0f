/*
 * Works by reflection on Activity's private mActivityInfo field, overwriting the screenOrientation
 * stored there; nothing else about the activity changes.
 */
package com.veldevan.imihome.pub;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Android 8.0 refuses a fixed orientation on a translucent or floating activity (it throws
 * "Only fullscreen opaque activities can request orientation"). Called before super.onCreate, this
 * drops the fixed orientation of such an activity on that release only.
 */
public class ActivityHook {
    private static final String TAG = "ActivityHook";

    public static void hookOrientation(Activity activity) {
        // Any other release, and any opaque activity, returns at once with its orientation kept.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            // The field is private, so access must be opened before reading it.
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "hookOrientation: " + e.getMessage());
        }
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            // Indices 0 and 1 follow the order of the attribute array; an attribute the theme
            // lacks reads as false.
            return array.getBoolean(0, false) || array.getBoolean(1, false);
        } finally {
            array.recycle();
        }
    }
}
