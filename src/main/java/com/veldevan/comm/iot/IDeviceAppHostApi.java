/*
 * Host-side services for a device page, each keyed by an imiDeviceId: page-open info for settings,
 * reading and updating device properties, sending a named service method with a parameter map,
 * opening timer and verification pages, and per-device preferences. Property and service calls
 * report through ImiCallback instead of returning, with String results for properties and Object
 * for service calls. Verification can report only success, since IDeviceVerifyCallback declares
 * onSuccess alone.
 */
package com.veldevan.comm.iot;

import android.content.Context;

import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.iot.devsp.IDevSharedPreferences;
import com.veldevan.comm.request.ImiCallback;

import java.util.Map;

public interface IDeviceAppHostApi {

    String ACTION_VERIFY_PIN_SUCCESS = "ACTION_verify_pin_success";
    int OPEN_VERIFY_REQUEST_CODE = 2001;

    /**
     * 获取设备设置页面的打开信息
     */
    IMIOpenPageInfo openDeviceSetting(Context context);


    /**
     * 设备属性获取
     */
    void getProperties(String imiDeviceId, ImiCallback<String> imiCallback);

    /**
     * 设备属性更新
     */
    void updateProperty(String imiDeviceId, Map<String, Object> properties, ImiCallback<String> imiCallback);

    /**
     * 发送服务指令
     */
    void sendDeviceServerRequest(String imiDeviceId, String method, Map<String, Object> properties, ImiCallback<Object> imiCallback);


    /**
     * 设备的 $timer 相关界面打开接口
     */
    void openDeviceTimerPage(Context targetContext, String imiDeviceId, TimePageInfo timePageInfo);

    /**
     * 设备打开账号的 Verfy认证接口.
     */
    void openDeviceVerifyPage(Context targetContext, String imiDeviceId, IDeviceVerifyCallback iDeviceVerifyCallback);

    IDevSharedPreferences getDeviceSp(Context context,String imiDeviceId);

    interface IDeviceVerifyCallback{
        void onSuccess();
    }



}
