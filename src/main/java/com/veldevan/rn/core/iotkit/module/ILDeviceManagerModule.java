/*
 * A React Native module that only registers itself under MODULE_NAME; it declares no @ReactMethod,
 * so JS sees the name but has nothing to call.
 */
package com.veldevan.rn.core.iotkit.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

/**
 * Device list module of the iot kit, registered by IotReactPackage.
 */
public class ILDeviceManagerModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMIDeviceManager";

    public ILDeviceManagerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        // React Native exposes the module to JS under this return value, so renaming the constant
        // breaks every JS caller.
        return MODULE_NAME;
    }
}
