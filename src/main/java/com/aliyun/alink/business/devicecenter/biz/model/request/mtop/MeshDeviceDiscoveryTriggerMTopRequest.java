/*
 * Holds the request for the triggerGatewayDiscovery remote call. The trigger parameters are
 * inherited from MeshDeviceDiscoveryTriggerRequest. The fields here add the API name, version, two
 * flags and an auth string to that payload. Getters expose them, and matching setters let a caller
 * override any default on a single instance.
 */
package com.aliyun.alink.business.devicecenter.biz.model.request.mtop;

import com.aliyun.alink.business.devicecenter.biz.model.request.MeshDeviceDiscoveryTriggerRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Triggers network discovery
 * 触发发现子设备
 */
public class MeshDeviceDiscoveryTriggerMTopRequest extends MeshDeviceDiscoveryTriggerRequest
        implements IMTOPDataObject {
    /**
     * The remote API name here differs from the class name, which says mesh discovery trigger.
     */
    private String API_NAME = "mtop.alibaba.ai.IotAppService.triggerGatewayDiscovery";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * An empty string by default, never null unless a caller sets null explicitly.
     */
    private String authInfo = "";

    public String getAPI_NAME() {
        return API_NAME;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getVERSION() {
        return VERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }
}
