/*
 * Carries the user id and authorization code from a code check. transformBeanInfo does nothing, so
 * values arrive only through the setters.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

public class CodeCheckResult extends BaseBean {

    private String uid; //	用户id
    private String authCode; // 授权Code

    public String getAuthCode() {
        return authCode;
    }

    public String getUid() {
        return uid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void transformBeanInfo(Object response) {

    }
}
