// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import javax.annotation.Nonnull;

public interface ReactPackage {
    @Nonnull
    List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext);

    @Nonnull
    List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext);
}
