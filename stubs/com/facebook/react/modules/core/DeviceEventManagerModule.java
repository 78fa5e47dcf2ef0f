// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import javax.annotation.Nullable;

/**
 * Holds only the emitter interface here; React Native's class is a native module that also reports
 * hardware back presses.
 */
public class DeviceEventManagerModule {
    /** The JavaScript event emitter that native code sends app-wide events to. */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, @Nullable Object data);
    }
}
