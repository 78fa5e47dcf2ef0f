/*
 * A React Native module registered under MODULE_NAME, with one static helper that turns a
 * DeviceInfo bean into a map to hand to JS.
 */
package com.veldevan.rn.core.iotkit.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.model.DeviceInfo;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The device of the plugin page; its info goes to JS as the map createDeviceInfoMap makes.
 */
public class ILDeviceModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMIDevice";

    public ILDeviceModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Every bean property of the device by its JSON name; null for no device.
     */
    public static Map<String, Object> createDeviceInfoMap(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        // fastjson's toJSON turns a bean into a JSONObject, which implements Map<String,Object>;
        // property values that are beans become nested JSONObjects, so the result is a tree keyed
        // by JSON property names.
        return (JSONObject) JSON.toJSON(deviceInfo);
    }

    @Override
    @Nonnull
    public String getName() {
        // React Native exposes the module to JS under this return value, so renaming the constant
        // breaks every JS caller.
        return MODULE_NAME;
    }
}
