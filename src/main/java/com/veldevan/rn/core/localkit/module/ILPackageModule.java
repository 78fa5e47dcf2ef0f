/*
 * Publishes one constant, minApiLevel, to JavaScript through getConstants, taken from the SDK
 * level that ILRnKit reports. The React context is kept in a public field at construction, and
 * getConstants returns null instead of a map when that field is null.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;

import com.veldevan.rn.ILRnKit;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILPackageModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "RTCIMIPackage";

    public ReactApplicationContext reactApplicationContext;

    public ILPackageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    @Override
    public @Nullable
    Map<String, Object> getConstants() {
        if (null == reactApplicationContext) {
            Ilog.e(getName(), " getConstants getCurrentActivity()==null ");
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        String sdkLevel = ILRnKit.getSDKLevel();
        // A non-empty level is parsed as an integer, so "21" gives 21, and a non-numeric one
        // throws NumberFormatException; a null or empty level falls back to 999.
        map.put("minApiLevel", !TextUtils.isEmpty(sdkLevel) ? Integer.parseInt(sdkLevel) : 999);
        return map;
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
