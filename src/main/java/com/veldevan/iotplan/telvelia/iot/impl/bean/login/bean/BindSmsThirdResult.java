/*
 * Holds an authCode and a uid as plain strings. The BaseBean hook transformBeanInfo is overridden
 * with an empty body, so calling it changes nothing.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

import com.veldevan.common.model.BaseBean;

public class BindSmsThirdResult extends BaseBean {
    private String authCode;
    private String uid;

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
    public void transformBeanInfo(Object object) {

    }
}
