// Stand-in for React Native's bridge (com.facebook.react.bridge): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.bridge;

import android.content.Context;

/** The context of a whole React instance, made on the application context. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
