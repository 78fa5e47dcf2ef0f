// Stand-in for SoLoader (com.facebook.soloader): it unpacks and loads React Native's native
// libraries, which do not exist for the JVM host; it only records that it was set up.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static volatile boolean sInitialized;

    public static void init(Context context, boolean nativeExopackage) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
