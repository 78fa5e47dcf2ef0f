/*
 * Carries one flag telling whether an unbind took effect, false until set. transformBeanInfo does
 * nothing.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

public class UnbindResult extends BaseBean {

    private boolean unbind; //	是否已解绑

    public boolean isUnbind() {
        return unbind;
    }

    public void setUnbind(boolean unbind) {
        this.unbind = unbind;
    }

    @Override
    public void transformBeanInfo(Object response) {

    }
}
