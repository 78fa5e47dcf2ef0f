// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Builds a React instance from its packages: loads (checks) the JavaScript bundle, makes every
 * package's native modules and view managers, and carries the host activity's lifecycle to them.
 * The JVM host runs no JavaScript: the instance is made on the calling thread.
 */
public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final @Nullable String mJSBundleFile;
    private final @Nullable String mBundleAssetName;
    private final @Nullable String mJSMainModulePath;
    private final boolean mUseDeveloperSupport;
    private final @Nullable NativeModuleCallExceptionHandler mExceptionHandler;
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private final DevSupportManager mDevSupportManager;
    private LifecycleState mLifecycleState;
    private volatile @Nullable ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private @Nullable Activity mCurrentActivity;
    private @Nullable DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mApplication = builder.mApplication;
        mPackages = new ArrayList<>(builder.mPackages);
        mJSBundleFile = builder.mJSBundleFile;
        mBundleAssetName = builder.mBundleAssetName;
        mJSMainModulePath = builder.mJSMainModulePath;
        mUseDeveloperSupport = builder.mUseDeveloperSupport;
        mExceptionHandler = builder.mNativeModuleCallExceptionHandler;
        mLifecycleState = builder.mInitialLifecycleState;
        mDevSupportManager = new InstanceDevSupportManager();
    }

    public @Nullable ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public List<ViewManager> getViewManagers() {
        return new ArrayList<>(mViewManagers);
    }

    /**
     * A second call simply builds the context again here, whereas React Native throws when this is
     * called after creation has already started.
     */
    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        recreateReactContextInBackground();
    }

    /**
     * Allowed before the first creation here, as it sets the started flag itself; React Native
     * throws unless createReactContextInBackground ran first.
     */
    public void recreateReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        ReactContext old = mCurrentReactContext;
        mCurrentReactContext = null;
        if (old != null) {
            old.destroy();
        }
        String sourceURL;
        try {
            sourceURL = loadBundle();
        } catch (IOException e) {
            RuntimeException error = new RuntimeException("Could not load the JS bundle: " + e.getMessage(), e);
            if (mExceptionHandler == null) {
                throw error;
            }
            mExceptionHandler.handleException(error);
            return;
        }
        setupReactContext(createReactContext(sourceURL));
    }

    /** Checks that the bundle can be read and says where it came from. */
    private String loadBundle() throws IOException {
        // The file or asset is only opened to check it; nothing of the bundle is read or run,
        // unlike React Native, which loads it into its JavaScript engine.
        if (mJSBundleFile != null) {
            File file = new File(mJSBundleFile);
            if (!file.isFile() || !file.canRead()) {
                throw new IOException("Could not open file " + mJSBundleFile);
            }
            return mJSBundleFile;
        }
        if (mBundleAssetName != null) {
            InputStream in = mApplication.getAssets().open(mBundleAssetName);
            in.close();
            return "assets://" + mBundleAssetName;
        }
        // Developer support: the bundle would come from the packager.
        return "http://localhost:8081/" + mJSMainModulePath + ".bundle?platform=android";
    }

    private ReactApplicationContext createReactContext(String sourceURL) {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        CatalystInstance catalystInstance = new CatalystInstance(sourceURL, mExceptionHandler);
        context.initializeWithInstance(catalystInstance);
        mViewManagers.clear();
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                catalystInstance.registerModule(module);
            }
            mViewManagers.addAll(reactPackage.createViewManagers(context));
        }
        for (NativeModule module : catalystInstance.getNativeModules()) {
            module.initialize();
        }
        return context;
    }

    private void setupReactContext(ReactApplicationContext context) {
        mCurrentReactContext = context;
        if (mLifecycleState == LifecycleState.RESUMED) {
            context.onHostResume(mCurrentActivity);
        }
        for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) {
            rootView.runApplication(context);
        }
    }

    public void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            rootView.runApplication(context);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        if (mAttachedRootViews.remove(rootView)) {
            ReactContext context = mCurrentReactContext;
            if (context != null && context.hasActiveCatalystInstance()) {
                rootView.stopApplication(context);
            }
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        // Pausing an activity other than the current one is ignored here; React Native asserts it
        // is the current activity and throws otherwise.
        if (activity != mCurrentActivity) {
            return;
        }
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity != mCurrentActivity) {
            return;
        }
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostDestroy();
        }
        mCurrentActivity = null;
    }

    /** JavaScript decides about a back press; with no instance the host's default runs. */
    public void onBackPressed() {
        ReactContext context = mCurrentReactContext;
        if (context == null) {
            if (mDefaultBackButtonImpl != null) {
                mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
            }
            return;
        }
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
    }

    /** No module of this host listens for activity results. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** No module of this host listens for new intents. */
    public void onNewIntent(Intent intent) {
    }

    public void showDevOptionsDialog() {
        mDevSupportManager.showDevOptionsDialog();
    }

    public void destroy() {
        for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) {
            detachRootView(rootView);
        }
        ReactContext context = mCurrentReactContext;
        mCurrentReactContext = null;
        if (context != null) {
            context.onHostDestroy();
            context.destroy();
        }
        mHasStartedCreatingInitialContext = false;
        mCurrentActivity = null;
    }

    private class InstanceDevSupportManager implements DevSupportManager, DeveloperSettings {
        private boolean mRemoteJSDebugEnabled;

        @Override
        public boolean getDevSupportEnabled() {
            return mUseDeveloperSupport;
        }

        @Override
        public DeveloperSettings getDevSettings() {
            return this;
        }

        @Override
        public void handleReloadJS() {
            if (mUseDeveloperSupport) {
                recreateReactContextInBackground();
            }
        }

        /** The developer menu is a dialog of the packager's tools, which the JVM host has not. */
        @Override
        public void showDevOptionsDialog() {
        }

        @Override
        public boolean isRemoteJSDebugEnabled() {
            return mRemoteJSDebugEnabled;
        }

        @Override
        public void setRemoteJSDebugEnabled(boolean remoteJSDebugEnabled) {
            mRemoteJSDebugEnabled = remoteJSDebugEnabled;
        }
    }
}
