/*
 * Serves device panels on top of the IoT kit. Property reads and writes and service calls go to
 * the kit's thing manager, and results come back through ImiCallback, with each ILException turned
 * into its code and message. Opening the timer page chooses a router page or CommTimerListActivity
 * by device model. Device preferences are built from the device record and cached for one device
 * at a time.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.iot.devsp.IDevSharedPreferences;
import com.veldevan.comm.iot.devsp.IMIDevSharedPreferences;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.iot.api.DeviceAppHostApi;
import com.veldevan.independent.ui.setting.CommTimerListActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.ILIotKit;
import com.fentaria.loglib.Ilog;

import java.util.Map;

import org.json.JSONObject;

public class TelveLiaDeviceAppHostApi extends DeviceAppHostApi {

    /**
     * Preferences of the device last asked for in getDeviceSp; mSpIotId is the iotId they were
     * built for.
     */
    private IMIDevSharedPreferences mIMIDevSharedPreferences;
    private String mSpIotId;

    /**
     * Caches the preferences object of the device looked up last; another iotId builds its own.
     */
    @Override
    public IDevSharedPreferences getDeviceSp(Context context, String iotId) {
        // Rebuilt on first use or when iotId changes, e.g. calls for A, A, B build twice and
        // return the same object to both A calls.
        if (mIMIDevSharedPreferences == null || !TextUtils.equals(mSpIotId, iotId)) {
            mSpIotId = iotId;
            DeviceInfo dev = IndependentHelper.getCommDeviceManager().getDev(iotId);
            mIMIDevSharedPreferences = new IMIDevSharedPreferences(dev);
        }
        return mIMIDevSharedPreferences;
    }

    /**
     * 获取所有属性值
     *
     * @param callback 返回所有属性键和值，格式为：{ key1 : value1 , key2 : value2,... }
     */
    @Override
    public void getProperties(String iotId, ImiCallback<String> callback) {
        // The kit's raw result string is passed on without parsing.
        ILIotKit.getThingManager().getProperties(iotId, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 获取单个属性的值
     *
     * @param propKey 属性key
     * @param iotId   设备iotId
     */
    @Override
    public void getProperty(String propKey, String iotId, ImiCallback<String> callback) {
        // No single-property call is made: all properties are fetched and the one wanted is picked
        // out of them.
        ILIotKit.getThingManager().getProperties(iotId, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Each key maps to an object whose "value" field is read, e.g.
                    // {"power":{"value":"1"}} with propKey power yields "1".
                    JSONObject tempJson = json.optJSONObject(propKey);
                    // A missing key and an empty value both fail with code -1, so an empty string
                    // is never delivered as a success.
                    if (tempJson == null || TextUtils.isEmpty(tempJson.optString("value"))) {
                        callback.onFailed(-1, " can not found propKey: " + propKey);
                        return;
                    }
                    String value = tempJson.optString("value");
                    callback.onSuccess(value);
                } catch (Exception e) {
                    // A result that is not valid JSON also fails with -1 and carries the exception
                    // text.
                    callback.onFailed(-1, e.toString());
                }
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 打开定时页面
     */
    @Override
    public void openDeviceTimerPage(Context context, String iotId, TimePageInfo timePageInfo) {
        DeviceInfo dev = IndependentHelper.getCommDeviceManager().getDev(iotId);
        // getModel is called on the record directly, so a device record must exist for iotId;
        // models that IotPlatformUtils.isAL accepts open the sleep-setting route with iotId and
        // the device, and all others open the common timer list with timePageInfo.
        if (IotPlatformUtils.isAL(dev.getModel())) {
            // The bundle is taken from BundlePool instead of being created with new.
            Bundle bundle = BundlePool.obtain();
            bundle.putString("iotId", iotId);
            bundle.putParcelable("DEVICE_INFO_KEY", dev);
            Router.getInstance().toUrl(context, "link://automation/pages/SleepSetting", bundle);
        } else {
            Intent intent = CommTimerListActivity.createIntent(context, dev, timePageInfo);
            context.startActivity(intent);
        }
    }


    @Override
    public void sendDeviceServerRequest(String iotId, String methodName, Map<String, Object> params, ImiCallback<Object> callback) {
        // Params are logged as JSON before the service is invoked.
        Ilog.d("sendDeviceServerRequest start ", " iotId " + iotId + " params " + JSON.toJSON(params));
        ILIotKit.getThingManager().invokeService(iotId, methodName, params, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void updateProperty(String iotId, Map<String, Object> params, ImiCallback<String> callback) {
        // The kit's result string goes to the callback unchanged.
        ILIotKit.getThingManager().updateProperty(iotId, params, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }


    @Override
    public void openDeviceVerifyPage(Context context, String iotId, IDeviceAppHostApi.IDeviceVerifyCallback callback) {

    }
}
