// Stand-in for the Alibaba device-center SDK's error code (com.aliyun.alink.business.devicecenter).
package com.aliyun.alink.business.devicecenter.base;

public class DCErrorCode {
    public String codeName;
    public String code;
    public String subcode;
    public String msg;

    public DCErrorCode(String codeName, String code) {
        this.codeName = codeName;
        this.code = code;
    }

    public DCErrorCode setSubcode(String subcode) {
        this.subcode = subcode;
        return this;
    }

    public DCErrorCode setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public String toString() {
        return "DCErrorCode{codeName='" + codeName + "', code='" + code + "', subcode='" + subcode + "', msg='" + msg + "'}";
    }
}
