/*
 * Static helpers for passing data between native code and JS. Both event senders do nothing when
 * the context is null. The argument readers return 0 or null instead of throwing when the array is
 * missing, the position is past its end, or the slot holds null.
 */
package com.veldevan.rn.core.utils;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Moves data between native code and JS: events to the JS emitters, JS maps to bundles, and
 * positional command arguments.
 */
public class ReactNativeDataUtils {

    /**
     * Sends an app-wide event to JS; with no context the event is dropped.
     */
    public static void emit(ReactContext reactContext, String eventName, Object data) {
        if (reactContext == null) {
            return;
        }
        // Every JS listener subscribed to eventName receives data; no particular view is targeted.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    /**
     * Sends an event to the JS component of the native view with the given id.
     */
    public static void receiveEvent(ReactContext reactContext, int viewId, String eventName, WritableMap data) {
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, eventName, data);
    }

    public static Bundle toBundle(ReadableMap readableMap) {
        Bundle bundle = Arguments.toBundle(readableMap);
        // Never returns null: when Arguments.toBundle gives null, an empty Bundle is returned
        // instead.
        return bundle == null ? new Bundle() : bundle;
    }

    /**
     * A missing array or position reads as 0.
     */
    public static int getArrayPositionInt(ReadableArray args, int position) {
        // The size check runs before isNull, so an index past the end is never passed to the
        // array. For example, args [5] at position 1 gives 0, and [null] at position 0 also gives
        // 0.
        if (args == null || position >= args.size() || args.isNull(position)) {
            return 0;
        }
        return args.getInt(position);
    }

    /**
     * Follows the same rules as getArrayPositionInt, with 0.0 as the default.
     */
    public static double getArrayPositionDouble(ReadableArray args, int position) {
        if (args == null || position >= args.size() || args.isNull(position)) {
            return 0;
        }
        return args.getDouble(position);
    }

    /**
     * A missing array or position reads as null.
     */
    public static String getArrayPositionStr(ReadableArray args, int position) {
        if (args == null || position >= args.size() || args.isNull(position)) {
            return null;
        }
        return args.getString(position);
    }
}
