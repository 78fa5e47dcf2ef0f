/*
 * Bridges Android host lifecycle callbacks to JavaScript events under the module name
 * IMILifeCycle. The constructor registers the module as a lifecycle listener on the React context.
 * It also records an initial state: active when the context is already resumed, background
 * otherwise. Each host resume or pause then emits two events in a fixed order through one shared
 * helper. A resume sends the foreground event and then the resume event; a pause sends the
 * background event and then the pause event. The helper drops the event when no activity is
 * attached. Host destroy is ignored.
 */
package com.veldevan.rn.core.localkit.module;

import android.app.Activity;

import androidx.annotation.StringDef;

import com.veldevan.rn.core.ILBaseJavaModule;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * @Description app生命周期
 */
public class ILAppLifecycleModule extends ILBaseJavaModule implements LifecycleEventListener {

    public static final String MODULE_NAME = "IMILifeCycle";

    /**
     * Set only in the constructor from the context's lifecycle state. Nothing in this class
     * updates it afterward, so it reflects the state at construction time.
     */
    public String mAppState;

    public static final String APP_STATE_ACTIVE = "active";
    public static final String APP_STATE_BACKGROUND = "background";

    public ILAppLifecycleModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        mAppState = reactContext.getLifecycleState() == LifecycleState.RESUMED ? APP_STATE_ACTIVE : APP_STATE_BACKGROUND;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Exposes no constants; a fresh empty map is built on every call.
        return new HashMap<>();
    }


    @Override
    public void onHostResume() {
        // Every host resume emits enterForegroundListener and then onResumeListener, always in
        // that order.
        notifyLifecycleEvent(ILAppLifecycleModule.LifecycleEventNames.EVENT_ENTER_FOREGROUND);
        notifyLifecycleEvent(ILAppLifecycleModule.LifecycleEventNames.EVENT_RESUME);
    }

    @Override
    public void onHostPause() {
        notifyLifecycleEvent(ILAppLifecycleModule.LifecycleEventNames.EVENT_ENTER_BACKGROUND);
        notifyLifecycleEvent(ILAppLifecycleModule.LifecycleEventNames.EVENT_PAUSE);

    }

    @Override
    public void onHostDestroy() {
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    private void notifyLifecycleEvent(String eventName) {
        // With no attached activity the event is only logged and never reaches JavaScript.
        Activity currentActivity = getCurrentActivity();
        Ilog.i(getName(), " notifyLifecycleEvent eventName  " + eventName + " currentActivity " + currentActivity);
        if (currentActivity == null) {
            return;
        }
        ReactNativeDataUtils.emit(getReactApplicationContext(), eventName, null);
    }

    /**
     * Source-retained string constraint. These four names are the only values notifyLifecycleEvent
     * is called with, and they are emitted as the JS event names.
     */
    @StringDef(value = {LifecycleEventNames.EVENT_ENTER_BACKGROUND, LifecycleEventNames.EVENT_ENTER_FOREGROUND,LifecycleEventNames.EVENT_PAUSE,LifecycleEventNames.EVENT_RESUME})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifecycleEventNames {
        String EVENT_ENTER_BACKGROUND = "enterBackgroundListener";
        String EVENT_ENTER_FOREGROUND = "enterForegroundListener";
        String EVENT_PAUSE = "onPauseListener";
        String EVENT_RESUME = "onResumeListener";
    }
}
