/*
 * Registers the app's native bridge with React Native. Each context gets a new ILZenreRenModule,
 * and no custom view managers are supplied.
 */
package app.zenreren.bridge;

import com.veldevan.rn.core.zenreren.module.ILZenreRenModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class ZenreRenPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // A fresh list and module instance are built on every call, so each
        // ReactApplicationContext gets its own module.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ILZenreRenModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
