/*
 * Sends cloud storage requests through the shared ILNetKit client and turns each JSON reply into a
 * bean for an ImiCallback. Every method follows one path: build an ILNetItem with the endpoint and
 * parameters, and hand it to ILNetKit.getDefault(). On failure it forwards the exception's code
 * and info; on success it parses the result text with ILJsonUtils. The single shared instance
 * holds no per-request state.
 */
package com.veldevan.independent.iot.api.req;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlan;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云存储 相关: the cloud storage state of devices and their free plans, from the maker's server.
 */
public class IMIServerCloudApi {

    /**
     * Created lazily by getInstance; sLock guards the creation so that concurrent first callers
     * end up with one instance.
     */
    private static IMIServerCloudApi sInstance;
    private final static Object sLock = new Object();

    private IMIServerCloudApi() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops a thread that waited on the lock from building a second instance.
     */
    public static IMIServerCloudApi getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new IMIServerCloudApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 当前服务状态查询
     */
    public void getCloudStateInfo(String deviceId, @NonNull final ImiCallback<CloudStateInfoResult> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceId", deviceId);
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("api/app/storage/state?").params(params).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                // Failures reach the caller as the ILException's code and info, not as the
                // exception itself.
                callback.onFailed(exception.getCode(), exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(ILJsonUtils.fromJson(result, CloudStateInfoResult.class));
            }
        });
    }

    /**
     * 多设备云存储状态查询: the state of each device, by its id.
     */
    public void getCloudStateInfos(List<String> deviceIds, @NonNull final ImiCallback<Map<String, CloudStateInfos>> callback) {
        JSONObject body = new JSONObject();
        // The id list goes out as a JSON array inside a body object, for example
        // {"deviceIds":["a","b"]}, and is sent as one string rather than as form parameters. No
        // method is set, so ILNetItem's default applies.
        body.put("deviceIds", deviceIds);
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("api/app/storage/states").params(body.toJSONString()).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(exception.getCode(), exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // A TypeToken is needed because the generic map type is erased at runtime, and
                // without it the parser could not know the value class.
                Map<String, CloudStateInfos> states = ILJsonUtils.fromJson(result,
                        new TypeToken<HashMap<String, CloudStateInfos>>() {
                        }.getType());
                // A null parse result becomes an empty map, so callers never get null here.
                callback.onSuccess(states == null ? new HashMap<>() : states);
            }
        });
    }

    /**
     * 领取免费存储套餐
     */
    public void drawCloudFreePlan(String model, String deviceId, int planId, String deviceName,
                                  @NonNull final ImiCallback<CloudFreePlan> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("model", model);
        params.put("deviceId", deviceId);
        // planId is an int, boxed into the Object map alongside the string parameters.
        params.put("planId", planId);
        params.put("deviceName", deviceName);
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("api/app/storage/gain?").params(params).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(exception.getCode(), exception.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(ILJsonUtils.fromJson(result, CloudFreePlan.class));
            }
        });
    }
}
