/*
 * Wraps the batchGetGatewayProvisionTask request body as an mtopsdk data object. The parent class
 * carries the query fields, and this class supplies the call metadata: API name, version 1.0, both
 * flags true and an empty auth string. Any of these can be replaced through its setter before the
 * object is used.
 */
package com.aliyun.alink.business.devicecenter.biz.model.request.mtop;

import com.aliyun.alink.business.devicecenter.biz.model.request.BatchGetGatewayProvisionTaskRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 批量获取网关发现和下线状态 请求体
 */
public class BatchGetGatewayProvisionTaskMTopRequest extends BatchGetGatewayProvisionTaskRequest
        implements IMTOPDataObject {
    /**
     * A mutable field rather than a static constant, so each request instance starts from these
     * values independently.
     */
    private String API_NAME = "mtop.alibaba.ai.IotAppService.batchGetGatewayProvisionTask";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * Defaults to an empty string, so callers reading it without setting it get "" rather than
     * null.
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
