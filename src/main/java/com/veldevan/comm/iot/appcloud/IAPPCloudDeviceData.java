/*
 * Sets or gets device-side app cloud data from a JSON request and reports a string result through
 * the callback.
 */
package com.veldevan.comm.iot.appcloud;

import com.veldevan.comm.request.ImiCallback;

import org.json.JSONObject;

public interface IAPPCloudDeviceData {
    /**
     * App云 设备侧 设置数据接口
     */
    void setAPPCloudData(JSONObject data, ImiCallback<String> imiCallback);

    /**
     * App云 设备侧 获取数据接口
     */
    void getAPPCloudData(JSONObject data, ImiCallback<String> imiCallback);
}
