/*
 * Abstract base for React Native native modules that only forwards the React context to
 * ReactContextBaseJavaModule; its formatReject hook does nothing unless a subclass overrides it.
 */
package com.veldevan.rn.core;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

/**
 * 基础 JS 方法
 */
public abstract class ILBaseJavaModule extends ReactContextBaseJavaModule {

    public ILBaseJavaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 错误信息
     */
    public void formatReject(Promise promise) {
    }
}
