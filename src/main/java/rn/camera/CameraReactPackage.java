/*
 * Registers camera support with React Native. It provides one CameraKitModule bound to the
 * application context, plus two view managers, ILVideoViewManager and ILCameraVideoViewManager,
 * which make native video views usable from JavaScript.
 */
package rn.camera;

import com.veldevan.rn.core.camerakit.module.CameraKitModule;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.camerakit.view.ILVideoViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class CameraReactPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new CameraKitModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list. Both managers are created anew on each call and,
        // unlike the module, are constructed without the context.
        return Arrays.asList(
                new ILVideoViewManager(),
                new ILCameraVideoViewManager());
    }
}
