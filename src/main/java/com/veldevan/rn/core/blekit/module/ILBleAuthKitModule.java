/*
 * A React Native module that only registers itself under MODULE_NAME; it declares no @ReactMethod,
 * so JS sees the name but has nothing to call.
 */
package com.veldevan.rn.core.blekit.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

/**
 * BLE authentication module, registered beside ILBleKitModule by BleReactPackage.
 */
public class ILBleAuthKitModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "RTCIMIBleAuth";

    public ILBleAuthKitModule(@Nonnull ReactApplicationContext reactContext) {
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
