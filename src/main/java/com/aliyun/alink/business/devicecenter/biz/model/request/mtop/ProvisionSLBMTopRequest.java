/*
 * Wraps the parent ProvisionSLBRequest as an mtopsdk data object for the
 * loadBalanceDiscoveredDevicesV2 call. The parent supplies the payload. This class adds the API
 * name, version, two flags set to true and an empty auth string. Every one of these has a getter
 * and setter.
 */
package com.aliyun.alink.business.devicecenter.biz.model.request.mtop;

import com.aliyun.alink.business.devicecenter.biz.model.request.ProvisionSLBRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 用来将已发现的待上线设备进行负载均衡
 */
public class ProvisionSLBMTopRequest extends ProvisionSLBRequest implements IMTOPDataObject {
    /**
     * The V2 suffix is part of the API name string itself, and the version field stays 1.0.
     */
    private String API_NAME = "mtop.alibaba.ai.IotAppService.loadBalanceDiscoveredDevicesV2";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * Empty by default, so a read without a prior set yields "" rather than null.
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
