// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.modules.debug.interfaces;

public interface DeveloperSettings {
    boolean isRemoteJSDebugEnabled();

    void setRemoteJSDebugEnabled(boolean remoteJSDebugEnabled);
}
