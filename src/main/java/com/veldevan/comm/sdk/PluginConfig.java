/*
 * Chained-setter container for the objects a plugin receives: device information, the host API and
 * the app-cloud device data API. No field is checked or given a default, so each getter returns
 * null until its setter runs. The setters may be called in any order.
 */
package com.veldevan.comm.sdk;

import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.appcloud.IAPPCloudDeviceData;
import com.veldevan.common.model.DeviceInfo;

public class PluginConfig {
    private DeviceInfo mDeviceInfo;
    private IDeviceAppHostApi hostApi;
    private IAPPCloudDeviceData appCloudConfigApi;
    public PluginConfig(){}

    public PluginConfig setDeviceInfo(DeviceInfo deviceInfo){
        mDeviceInfo = deviceInfo;
        return this;
    }

    public DeviceInfo getDeviceInfo(){
        return mDeviceInfo;
    }

    public PluginConfig setHostApi(IDeviceAppHostApi hostApi){
        this.hostApi = hostApi;
        return this;
    }

    public IDeviceAppHostApi getHostApi(){
        return this.hostApi;
    }

    public PluginConfig setAppCloudConfigApi(IAPPCloudDeviceData configApi){
        this.appCloudConfigApi = configApi;
        return  this;
    }

    public IAPPCloudDeviceData getAppCloudConfigApi(){
        return this.appCloudConfigApi;
    }
}
