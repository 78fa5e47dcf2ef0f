/*
 * Registers the native module that JS reaches under the name IMIZenreRen. It exposes only its name
 * and passes the context to the base class.
 */
package com.veldevan.rn.core.zenreren.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

/**
 * The watch kit module, registered by ZenreRenPackage under MODULE_NAME.
 */
public class ILZenreRenModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMIZenreRen";

    public ILZenreRenModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }
}
