package com.veldevan.link.sdk;

/**
 * 组件类型
 */
public enum ComponentType {
    /**
     * 无
     */
    NONE,
    /**
     * 登录组件
     */
    LOGIN,
    /**
     * 支付组件
     */
    PAY,
    /**
     * 推送组件
     */
    PUSH,
    /**
     * 分享组件
     */
    SHARE,
    /**
     * 绑定组件
     */
    BIND


}
