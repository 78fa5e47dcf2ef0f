/*
 * React Native package that adds no native modules and exactly one view manager, ILImageManager.
 * Registering this package makes that view available to React components. Both methods return new
 * lists on every call.
 */
package app.rn.image;

import com.veldevan.rn.core.uikit.image.ILImageManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class RnImagePackage implements ReactPackage {
    @Override
    public @Nonnull List<NativeModule> createNativeModules(
            @Nonnull ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public @Nonnull List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // A new manager instance is created each time React asks this package for its view
        // managers.
        return Arrays.<ViewManager>asList(new ILImageManager());
    }
}
