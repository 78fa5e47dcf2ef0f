/*
 * Carries one order id, whose getter returns an empty string instead of null.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * 获取套餐返回数据实例
 */
public class CloudFreePlan {

    private String orderId;

    public String getOrderId() {

        return orderId == null ? "" : orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
