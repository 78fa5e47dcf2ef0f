/*
 * Null-or-empty tests for collections and maps, a null guard that returns its argument so it can
 * be used inline, and main-thread tests that compare the current looper with the main looper.
 */
package com.veldevan.common.utils;

import android.os.Looper;

import java.util.Collection;
import java.util.Map;

/**
 * Checks of arguments and threads.
 */
public class ILCheckUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** The object, or a NullPointerException with the message when it is null. */
    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    public static boolean isMainThread() {
        // Looper.myLooper() is null on a thread without a looper, so such threads count as not
        // main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws when not called on the main thread. */
    public static void checkMainThread() {
        if (!isMainThread()) {
            // The message names the calling thread, to show where the wrong call came from.
            throw new IllegalStateException("Must be called on the main thread, not " + Thread.currentThread().getName());
        }
    }
}
