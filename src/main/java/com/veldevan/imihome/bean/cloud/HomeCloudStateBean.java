/*
 * A plain holder with no checks or logic. Both fields stay null until their setters run, so a
 * reader must allow for a row whose cloud state is not filled in yet.
 */
package com.veldevan.imihome.bean.cloud;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;

/**
 * One row of the cloud storage page: a device and its cloud storage state.
 */
public class HomeCloudStateBean {

    private DeviceInfo deviceInfo;
    private CloudStateInfos cloudStateInfoResult;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public CloudStateInfos getCloudStateInfoResult() {
        return cloudStateInfoResult;
    }

    public void setCloudStateInfoResult(CloudStateInfos cloudStateInfoResult) {
        this.cloudStateInfoResult = cloudStateInfoResult;
    }
}
