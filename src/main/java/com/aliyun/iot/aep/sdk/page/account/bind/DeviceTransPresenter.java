/*
 * Loads the devices that can be moved to the bound account and moves the chosen ones, passing each
 * outcome to a DeviceTransView. Both calls go through the transfer service obtained from the bind
 * service, and replies arrive on callbacks that check the view, so results after detachView are
 * dropped. Code 401 and, for the list query, code 460 clear the shared account cache before
 * routing to onUnauthorized or onTransferRequired.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.sdk.account.bind.AccountBindService;
import com.aliyun.iot.sdk.account.bind.Callback;
import com.aliyun.iot.sdk.account.bind.DeviceTransService;

import java.util.ArrayList;
import java.util.List;

public class DeviceTransPresenter {

    private DeviceTransService transService;
    private DeviceTransView view;

    private AccountCache cache;

    public DeviceTransPresenter(DeviceTransView view) {
        this.view = view;
        transService = AccountBindService.getInstance().getService(DeviceTransService.class);
        cache = AccountCache.create((Context) view);
    }

    /**
     * 查询可转移设备列表
     */
    public void queryDevices() {
        transService.queryDevices(new Callback() {
            public void handleDevices(JSONArray array) {
                if (view != null) {
                    // The array is serialized and parsed again with fastjson to get typed
                    // DeviceInfo2 objects from the untyped reply.
                    view.showDevices(JSON.parseArray(array.toJSONString(), DeviceInfo2.class));
                }
            }

            @Override
            public void onFailure(int code, String message, Exception baseException) {
                // Unlike AccountBindPresenter, these branches clear the cache even when the view
                // is already detached; any other code is shown as an empty device list rather than
                // as an error.
                if (code == 460) {
                    cache.clear();
                    if (view != null) {
                        view.onTransferRequired();
                    }
                } else if(code == 401) {
                    cache.clear();
                    if (view != null) {
                        view.onUnauthorized();
                    }
                } else {
                    if (view != null) {
                        view.showDevices(new ArrayList<DeviceInfo2>());
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleDevices((JSONArray) result);
            }
        });
    }

    public void detachView() {
        view = null;
    }

    /**
     * 转移设备（帐号和设备绑定关系修改为当前绑定的的帐号）
     */
    public void transDevices(List<DeviceInfo2> deviceInfo2s) {
        // Ids keep the order of the given list; an empty list still sends a request, and a null
        // list throws here.
        List<String> iotIds = new ArrayList<>();
        for (DeviceInfo2 deviceInfo2 : deviceInfo2s) {
            iotIds.add(deviceInfo2.getIotId());
        }
        transService.transDevices(iotIds, new Callback() {
            public void handleTransResult(JSONObject trans) {
                if (view != null) {
                    // The reply must hold both successIotIds and failIotIds arrays; each is
                    // converted to a list of strings for the view.
                    JSONArray successIotIdJSONs = trans.getJSONArray("successIotIds");
                    JSONArray failIotIdJSONs = trans.getJSONArray("failIotIds");
                    view.onTransResult(JSON.parseArray(successIotIdJSONs.toJSONString(), String.class),
                            JSON.parseArray(failIotIdJSONs.toJSONString(), String.class));
                }
            }

            @Override
            public void onFailure(int code, String message, Exception baseException) {
                if (view != null) {
                    if (code == 401) {
                        cache.clear();
                        view.onUnauthorized();
                    } else {
                        view.onTransFailure(code, message, baseException);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleTransResult((JSONObject) result);
            }
        });
    }
}
