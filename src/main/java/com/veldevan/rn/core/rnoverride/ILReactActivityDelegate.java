/*
 * Forwards an activity's lifecycle, key, back, intent and permission events to the React Native
 * host that RnRuntimeManager returns for that activity and its RNBundle. The host is looked up
 * again on every getReactNativeHost call, and a null host finishes the activity. Each forwarder
 * first checks isReactNativeHostNull and hasInstance, and otherwise does nothing or returns false.
 * Permission results are not delivered at once: onRequestPermissionsResult stores a callback that
 * the next onResume runs. One onCreate overload must run before dev-mode key-up handling, which
 * relies on the recognizer it creates.
 */
package com.veldevan.rn.core.rnoverride;

import app.rn.runtime.RnRuntimeManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;
import com.fentaria.loglib.Ilog;

import javax.annotation.Nullable;

public class ILReactActivityDelegate {

    @Nullable
    public final ILReactActivity mActivity;
    @Nullable
    public final String mMainComponentName;

    @Nullable
    public DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;
    @Nullable
    public PermissionListener mPermissionListener;
    @Nullable
    public Callback mPermissionsCallback;
    @Nullable
    public ReactRootView mReactRootView;

    public ILReactActivityDelegate(@Nullable ILReactActivity activity, @Nullable String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    /**
     * This overload builds its own root view through loadApp(appKey), which replaces the
     * activity's content view.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName);
        }
        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
    }

    public void onCreate(Bundle savedInstanceState, ReactRootView reactRootView) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName, reactRootView);
        }
        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
    }

    private void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, Object[] results) {
        // The listener is dropped only when it reports the result handled. If it returns false, it
        // stays set for later results. The callback args are not used here.
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    /**
     * Get the context for the current Activity.
     *  接收外部context
     * @return context for the current Activity
     */
    public Context getContext() {
        // Throws if the delegate was built without an activity.
        return Assertions.assertNotNull(mActivity);
    }

    public Activity getPlainActivity() {
        return ((Activity) getContext());
    }

    public @Nullable
    Bundle getLaunchOptions() {
        // Gives no launch options by default. ILReactActivity overrides it to pass its intent
        // extras.
        return null;
    }

    /**
     * Builds its own ReactRootView and makes it the activity's whole content view. ILReactActivity
     * uses the two-argument overload instead to keep its own layout.
     */
    public void loadApp(String appKey) {
        if (mReactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        if (isReactNativeHostNull()) {
            return;
        }
        mReactRootView = createRootView();
        mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey, getLaunchOptions());
        getPlainActivity().setContentView(mReactRootView);
    }

    public void loadApp(String appKey, ReactRootView reactRootView) {
        if (reactRootView == null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        // The view is stored before the host check, so onDestroy still unmounts it even when the
        // host was missing and the app never started.
        mReactRootView = reactRootView;
        if (isReactNativeHostNull()) {
            return;
        }
        mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey, getLaunchOptions());
    }

    public ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    public ReactNativeHost getReactNativeHost() {
        if (mActivity == null || mActivity.getRNBundle() == null) {
            Ilog.e(getClass().getSimpleName(), "  Activity == null or  getRNBundle()==null ");
        }
        // The host is fetched on each call from RnRuntimeManager, keyed by the activity and its
        // RNBundle.
        ReactNativeHost reactNativeHost = RnRuntimeManager.getInstance().getReactNativeHost(mActivity, mActivity.getRNBundle());
        // A missing host finishes the activity and returns null. Any forwarder that checks
        // isReactNativeHostNull can therefore end the activity as a side effect.
        if (reactNativeHost == null) {
            Ilog.e(getClass().getSimpleName(), "reactNativeHost == null ");
            mActivity.finish();
        }
        return reactNativeHost;
    }

    public ReactInstanceManager getReactInstanceManager() {
        ReactNativeHost reactNativeHost = getReactNativeHost();
        return reactNativeHost == null ? null : reactNativeHost.getReactInstanceManager();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onActivityResult(getPlainActivity(), requestCode, resultCode, data);
        }
    }

    public boolean onBackPressed() {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    public void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only with dev support on, a fast-forward key press starts tracking. Holding the key then
        // reaches onKeyLongPress, which opens the dev options dialog.
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance() && getReactNativeHost().getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            event.startTracking();
            return true;
        }
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance() && getReactNativeHost().getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance() && getReactNativeHost().getUseDeveloperSupport()) {
            // The menu key opens dev options. Other keys go to the double-tap recognizer, which
            // reloads the JavaScript when R is tapped twice.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
            boolean didDoubleTapR = Assertions.assertNotNull(mDoubleTapReloadRecognizer).didDoubleTapR(keyCode, getPlainActivity().getCurrentFocus());
            if (didDoubleTapR) {
                getReactNativeHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return false;
    }

    public boolean onNewIntent(Intent intent) {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    public void onPause() {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostPause(getPlainActivity());
        }
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The result is not dispatched now. Example: requestPermissions stores the listener, the
        // system dialog pauses the activity, the result arrives here, and the next onResume calls
        // dispatchPermissionResult with the captured values.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                dispatchPermissionResult(requestCode, permissions, grantResults, args);
            }
        };
    }

    public void onResume() {

        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            // The cast succeeds because ILReactActivity implements DefaultHardwareBackBtnHandler.
            // It becomes the handler React calls when JavaScript leaves back unhandled.
            getReactNativeHost().getReactInstanceManager().onHostResume(getPlainActivity(), (DefaultHardwareBackBtnHandler) getPlainActivity());
        }
        if (mPermissionsCallback != null) {
            // Invoked with no arguments, since the permission values were already captured when
            // the callback was built.
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    /**
     * requestPermissions is an API 23 Activity method. The new listener replaces any earlier one
     * still waiting.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        mPermissionListener = listener;
        getPlainActivity().requestPermissions(permissions, requestCode);
    }

    private boolean isReactNativeHostNull() {
        // Every call performs a full host lookup, which may finish the activity, and logs the
        // outcome under the literal tag "TAG".
        boolean is = getReactNativeHost() == null;
        Log.d("TAG", "isReactNativeHostNull: " + is);
        return is;
    }
}
