/*
 * Declares a React Native bridge module that adds nothing to its base class except the fixed name
 * scripts use to reach it.
 */
package com.veldevan.rn.core.localkit.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

/**
 * Host module of the local kit, registered by LocalReactPackage.
 */
public class ILHostModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMIHost";

    public ILHostModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        // React Native registers modules by this name, so changing the constant changes the key
        // scripts look up in NativeModules.
        return MODULE_NAME;
    }
}
