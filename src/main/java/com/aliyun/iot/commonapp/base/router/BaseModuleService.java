/*
 * Reflection helpers that look up classes and public methods by name at run time; a failed lookup
 * is logged and yields null.
 */
package com.aliyun.iot.commonapp.base.router;

import android.util.Log;

import java.lang.reflect.Method;

public class BaseModuleService {
    private static final String TAG = "BaseModuleService";

    /**
     * Returns null if the class cannot be loaded, so callers must expect null.
     */
    public static Class<?> getClazz(String clazz) {
        Class<?> type = null;
        try {
            type = Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getClazz: " + e.getMessage());
        }
        return type;
    }

    /**
     * Uses getMethod, so only public methods, including inherited ones, are found, and null is
     * returned when none matches; clazz must be non-null, or a NullPointerException is thrown
     * instead.
     */
    public static Method getMethod(Class<?> clazz, String method, Class<?>... parameterTypes) {
        Method instanceMethod = null;
        try {
            instanceMethod = clazz.getMethod(method, parameterTypes);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getMethod: " + e.getMessage());
        }
        return instanceMethod;
    }
}
