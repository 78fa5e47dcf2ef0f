/*
 * Builds the request for the batchCloseGatewayUnProvisionTask remote call. The payload comes from
 * the parent request class. This subclass adds the API name, version, two boolean flags and an
 * auth string, each with a getter and setter. Implementing IMTOPDataObject marks it as a data
 * object for the mtopsdk layer.
 */
package com.aliyun.alink.business.devicecenter.biz.model.request.mtop;

import com.aliyun.alink.business.devicecenter.biz.model.request.BatchCloseGatewayUnProvisionTaskRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 关闭子设备发现下线明细
 */
public class BatchCloseGatewayUnProvisionTaskMTopRequest extends BatchCloseGatewayUnProvisionTaskRequest
        implements IMTOPDataObject {
    /**
     * These defaults are per-instance fields, not constants, so a setter call changes only this
     * object.
     */
    private String API_NAME = "mtop.alibaba.ai.IotAppService.batchCloseGatewayUnProvisionTask";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * Starts empty rather than null, so getAuthInfo returns null only after setAuthInfo(null).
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
