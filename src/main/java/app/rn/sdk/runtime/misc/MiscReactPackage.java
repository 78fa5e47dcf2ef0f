/*
 * A React Native package that gives the bridge one native module, a UIModule built on the given
 * context, and no view managers.
 */
package app.rn.sdk.runtime.misc;

import com.veldevan.rn.core.uikit.module.UIModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the modules that belong to no device kit: the ui kit.
 */
public class MiscReactPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // A new mutable list on every call, so each call builds its own UIModule.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UIModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // The shared immutable empty list; this package adds no native views.
        return Collections.emptyList();
    }
}
