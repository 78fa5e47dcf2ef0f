/*
 * BaseBean subtype holding one iotId. The getter never returns null: a stored null comes back as
 * an empty string.
 */
package com.veldevan.link.telvelia.model;

import com.veldevan.common.model.BaseBean;

public class BindSuccessResult extends BaseBean {

    private String iotId = "";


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
