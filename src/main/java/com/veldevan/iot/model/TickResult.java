/*
 * Carries one tick string; getTick reads null as "", so callers never receive null.
 * transformBeanInfo does nothing.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

public class TickResult extends BaseBean {

    private String tick; // 返回的tick值

    public String getTick() {
        return tick == null ? "" : tick;
    }

    public void setTick(String tick) {
        this.tick = tick;
    }

    @Override
    public void transformBeanInfo(Object response) {

    }
}
