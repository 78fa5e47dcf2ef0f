// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.appregistry.AppRegistry;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

/** The view that a registered JavaScript component runs in. */
public class ReactRootView extends FrameLayout {
    private static final AtomicInteger sNextRootViewTag = new AtomicInteger(1);

    private @Nullable ReactInstanceManager mReactInstanceManager;
    private @Nullable String mJSModuleName;
    private @Nullable Bundle mAppProperties;
    private int mRootViewTag;
    private boolean mIsAttachedToInstance;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * React Native asserts that this runs on the UI thread; this stub accepts a call from any
     * thread.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, @Nullable Bundle initialProperties) {
        if (mReactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been attached to a catalyst instance manager");
        }
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        reactInstanceManager.attachRootView(this);
    }

    /** Asks JavaScript to render the module in this view, once the instance is ready. */
    void runApplication(ReactContext reactContext) {
        if (mIsAttachedToInstance) {
            return;
        }
        mIsAttachedToInstance = true;
        mRootViewTag = sNextRootViewTag.getAndAdd(10);
        WritableMap appParams = Arguments.createMap();
        appParams.putDouble("rootTag", mRootViewTag);
        appParams.putMap("initialProps", Arguments.makeNativeMap(mAppProperties));
        reactContext.getJSModule(AppRegistry.class).runApplication(mJSModuleName, appParams);
        onAttachedToReactInstance();
    }

    void stopApplication(ReactContext reactContext) {
        if (mIsAttachedToInstance) {
            reactContext.getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(mRootViewTag);
            mIsAttachedToInstance = false;
        }
    }

    /** Called once the JavaScript application runs in this view. */
    protected void onAttachedToReactInstance() {
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }

    public @Nullable ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public @Nullable String getJSModuleName() {
        return mJSModuleName;
    }

    public @Nullable Bundle getAppProperties() {
        return mAppProperties;
    }

    public int getRootViewTag() {
        return mRootViewTag;
    }
}
