/*
 * BaseBean subtype holding one iotId. Unlike BindSuccessResult's, the field starts null, but the
 * getter still returns an empty string for null.
 */
package com.veldevan.link.telvelia.model;

import com.veldevan.common.model.BaseBean;

public class TelveLiaBindSuccessResult extends BaseBean {

    private String iotId;

    public String getIotId() {
        return iotId == null ? "" : iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    @Override
    public void transformBeanInfo(Object jsonData) {

    }
}
