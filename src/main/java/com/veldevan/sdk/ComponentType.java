package com.veldevan.sdk;

/**
 * 组件实现类型
 */
public enum ComponentType {
    /**
     * 空组件
     */
    NONE,
    /**
     * 登录
     */
    LOGIN,
    /**
     * 支付
     */
    PAY,
    /**推送功能*/
    PUSH,
    /**分享功能*/
    SHARE,
    /**
     * 扫码绑定
     */
    BIND,
}
