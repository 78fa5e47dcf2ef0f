// Stand-in for React Native's bridge (com.facebook.react.bridge): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

/**
 * Settles a JavaScript promise through two callbacks: resolve gets the value, reject gets one map
 * with "code", "message" and "userInfo". Only the first settlement is delivered.
 */
public class PromiseImpl implements Promise {
    private @Nullable Callback mResolve;
    private @Nullable Callback mReject;

    public PromiseImpl(@Nullable Callback resolve, @Nullable Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(@Nullable Object value) {
        if (mResolve != null) {
            mResolve.invoke(value);
        }
        mResolve = null;
        mReject = null;
    }

    @Override
    public void reject(String code, String message) {
        doReject(code, message, null);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        doReject(code, null, userInfo);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        doReject(code, throwable == null ? null : throwable.getMessage(), null);
    }

    private void doReject(String code, @Nullable String message, @Nullable WritableMap userInfo) {
        if (mReject != null) {
            WritableMap error = new WritableNativeMap();
            error.putString("code", code);
            error.putString("message", message);
            if (userInfo != null) {
                error.putMap("userInfo", userInfo);
            } else {
                error.putNull("userInfo");
            }
            mReject.invoke(error);
        }
        mResolve = null;
        mReject = null;
    }
}
