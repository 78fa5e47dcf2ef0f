/*
 * Each getter passes a resource type name to one lookup in the app's own package;
 * getDrawableId(context, "ic_x") returns the id of drawable ic_x.
 */
package com.veldevan.comm.util;

import android.content.Context;

/**
 * Resource ids looked up by name; 0 when there is no such resource.
 */
public class CPResourceUtil {

    private static int id(Context context, String name, String type) {
        // Null or empty names return 0 without calling getIdentifier.
        if (name == null || name.isEmpty()) {
            return 0;
        }
        // getIdentifier also gives 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return id(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static int getMipmapId(Context context, String name) {
        return id(context, name, "mipmap");
    }

    public static int getId(Context context, String name) {
        return id(context, name, "id");
    }
}
