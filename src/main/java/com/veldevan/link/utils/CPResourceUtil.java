/*
 * Looks up string resources by name in the app's own package at run time.
 */
package com.veldevan.link.utils;

import android.content.Context;

/**
 * 按名字查找应用自己的资源id（找不到时为 0）
 */
public class CPResourceUtil {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
