/*
 * Exposes logging and analytics calls to JavaScript as a React Native module. The log methods
 * forward a tag and message to Ilog, while the device event methods build an EventOption from
 * product and device ids and hand it to EventLogHelper. No state is kept, so JavaScript may call
 * these methods in any order.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import javax.annotation.Nonnull;

public class ILLogUtilModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMILogUtilModule";

    public ILLogUtilModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void logD(String tag, String msg) {
        // Concatenating with "" turns a null msg into the text "null" rather than passing null to
        // the logger.
        Ilog.d(tag, "" + msg);
    }

    @ReactMethod
    public void logE(String tag, String msg) {
        Ilog.e(tag, "" + msg);
    }

    @ReactMethod
    public void logI(String tag, String msg) {
        Ilog.i(tag, "" + msg);
    }

    @ReactMethod
    public void logV(String tag, String msg) {
        Ilog.i(tag, "" + msg);
    }

    @ReactMethod
    public void logW(String tag, String msg) {
        Ilog.w(tag, "" + msg);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void onDeviceClickEvent(String did, String pid, String action) {
        // A null or empty action sends nothing to EventLogHelper; the pid and did values are not
        // checked.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        EventLogHelper.click(action, EventOption.getDevOption(pid, did));
    }

    @ReactMethod
    public void onDeviceEvent(String did, String pid, String action, String metadata) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The metadata string is attached to the device option before monitoring, so only monitor
        // events carry it and click events do not.
        EventOption option = EventOption.getDevOption(pid, did);
        option.setData(metadata);
        EventLogHelper.monitor(action, option);
    }

    @ReactMethod
    public void saveUserIsAddPlan(String userId, String did, boolean isAdd) {
        // The key is userId followed directly by did, e.g. "u1" and "d9" give "u1d9".
        EventLogHelper.saveUserIsAddPlan(isAdd, userId + did);
    }
}
