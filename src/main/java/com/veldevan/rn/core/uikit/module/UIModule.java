/*
 * Registers a native module with no methods of its own, named by MODULE_NAME. Because that field
 * is not final, reassigning it changes what getName returns.
 */
package com.veldevan.rn.core.uikit.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public class UIModule extends ReactContextBaseJavaModule {

    public static String MODULE_NAME = "ui-kit";

    public UIModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
