/*
 * Lets React Native read and write device properties through the IoT thing manager, exposed as
 * IMIProperties. Single reads and writes first ask RnRuntimeManager for the current device to
 * choose between a local and a cloud connection. They then hand the device id and property string
 * to ILThingManagerHelper and settle the promise in its callback. getAssignedPropertyCloud and
 * getPropertyCloud share one implementation. updateAllPropertyCloud instead fetches every property
 * through ILIotKit's thing manager without choosing a connection.
 */
package com.veldevan.rn.core.iotkit.module;

import app.rn.runtime.RnRuntimeManager;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.StringDef;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.ILThingManagerHelper;
import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;

/**
 * 设备属性操作
 */
public class ILPropertiesModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMIProperties";

    /**
     * 属性改变事件
     */
    @StringDef(PropertiesChangeEvent.propertiesChange)
    @Retention(RetentionPolicy.SOURCE)
    public @interface PropertiesChangeEvent {
        //监听设备属性改变
        String propertiesChange = "onPropertiesChange";
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }


    public ILPropertiesModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private void handleRNPropertyCloud(String did, String props, final Promise promise) {
        DeviceInfo device = RnRuntimeManager.getInstance().getDeviceInfo();
        // A missing device only logs an error, and the read carries on: the check below then picks
        // 1, the cloud connection.
        if(device == null) {
            Ilog.e(getName()," sendDeviceServerRequest()#called. device info null ");
        }
        // 2: local connection, 1: cloud
        @ILThingManagerHelper.DeviceConnectWay int connect = device != null && device.getIsLocalConnect() ? 2 : 1;
        ILThingManagerHelper.getProperty(connect, did, props, new ILCallback<String>() {
            @Override
            public void onSuccess(String value) {
                // A null or empty value counts as a miss and rejects with -1 and the requested
                // props string, so JS never receives an empty value.
                if (TextUtils.isEmpty(value)) {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "prop not found -> " + props));
                    return;
                }

                // The value is wrapped, so JS receives for example {"value":"on"} rather than the
                // bare string "on".
                JSONObject result = new JSONObject();
                result.put("value", value);
                Log.d(getName(), "handleRNPropertyCloud result:" + result);
                promise.resolve(result.toString());
            }

            @Override
            public void onFailed(ILException exception) {
                Log.e(getName(), "handleRNPropertyCloud failed:" + exception);
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(exception.getCode(), exception.getMessage()));
            }
        });
    }

    @ReactMethod
    public void getAssignedPropertyCloud(String did, String props, final Promise promise) {
        handleRNPropertyCloud(did, props, promise);
    }

    /**
     * Behaves exactly like getAssignedPropertyCloud; only the name JS calls differs.
     */
    @ReactMethod
    @Deprecated
    public void getPropertyCloud(String did, String props, final Promise promise) {
        handleRNPropertyCloud(did, props, promise);
    }

    @ReactMethod
    public void setPropertyCloud(String deviceId, String props, final Promise promise) {
        // Unlike the read path, a missing device is not logged here and silently picks the cloud
        // connection. The result string is resolved as it is, without the value wrapper.
        DeviceInfo device = RnRuntimeManager.getInstance().getDeviceInfo();
        @ILThingManagerHelper.DeviceConnectWay int connect = device != null && device.getIsLocalConnect() ? 2 : 1;
        ILThingManagerHelper.updateProperty(connect, deviceId, props, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(getName(), "setPropertyCloud result: " + result);
                promise.resolve(result);

            }

            @Override
            public void onFailed(ILException exception) {
                Log.e(getName(), "setPropertyCloud failed: " + exception);
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(exception.getCode(), exception.getMessage()));
            }
        });
    }

    @ReactMethod
    public void updateAllPropertyCloud(String did, final Promise promise) {
        // Reads all properties of did in one call through the thing manager directly, with no
        // local or cloud choice, and resolves the raw result string.
        ILIotKit.getThingManager().getProperties(did, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(getName(), "updateAllPropertyCloud result:" + result);
                promise.resolve(result);
            }

            @Override
            public void onFailed(ILException exception) {
                Log.e(getName(), "updateAllPropertyCloud failed:" + exception);
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(exception.getCode(), exception.getMessage()));
            }
        });
    }
}
