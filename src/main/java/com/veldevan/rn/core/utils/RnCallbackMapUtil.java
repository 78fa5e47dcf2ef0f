/*
 * Builds the two-key error maps used across the kits; the overloads differ only in whether "code"
 * is stored as a JS number or as a string.
 */
package com.veldevan.rn.core.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * Builds the error maps that promises are rejected with: "code" and "message".
 */
public class RnCallbackMapUtil {

    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";

    public static WritableMap getCommonErrorMap(int code, String message) {
        WritableMap map = Arguments.createMap();
        map.putInt(KEY_CODE, code);
        map.putString(KEY_MESSAGE, message);
        return map;
    }

    /**
     * Stores the code with putString, so JS receives "-1" as text, not the number -1, and must
     * compare it that way.
     */
    public static WritableMap getCommonErrorMap(String code, String message) {
        WritableMap map = Arguments.createMap();
        map.putString(KEY_CODE, code);
        map.putString(KEY_MESSAGE, message);
        return map;
    }

    /**
     * Code -1, for argument errors found before any work starts.
     */
    public static WritableMap getCommonErrorMap(String message) {
        return getCommonErrorMap(-1, message);
    }
}
