// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.devsupport.interfaces;

import com.facebook.react.modules.debug.interfaces.DeveloperSettings;

public interface DevSupportManager {
    boolean getDevSupportEnabled();

    DeveloperSettings getDevSettings();

    void handleReloadJS();

    void showDevOptionsDialog();
}
