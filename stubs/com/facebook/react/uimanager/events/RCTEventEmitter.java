// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nullable;

/** The JavaScript receiver of events that a native view sends to its component. */
public interface RCTEventEmitter extends JavaScriptModule {
    /**
     * React Native's emitter also declares receiveTouches for touch events; this one has only
     * receiveEvent.
     */
    void receiveEvent(int targetTag, String eventName, @Nullable WritableMap event);
}
