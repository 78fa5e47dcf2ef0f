/*
 * Result of a third-party binding check: a bind flag that the constructor requires, and an
 * optional nickname that never reads back as null.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

public class BindThirdResult extends BaseBean {

    private boolean bind;
    private String nickname = "";

    public BindThirdResult(boolean bind) {
        this.bind = bind;
    }

    /**
     * Returns "" when setNickName stored null, so callers can use the result without a null check.
     */
    public String getNickName() {
        return nickname == null ? "" : nickname;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void transformBeanInfo(Object response) {

    }
}
