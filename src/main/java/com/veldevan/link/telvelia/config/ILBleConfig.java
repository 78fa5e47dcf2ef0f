/*
 * Constant BLE connection defaults: a forced reconnect and an eight-second connect timeout.
 */
package com.veldevan.link.telvelia.config;

public interface ILBleConfig {
    /**
     * 设备连接必选统一默认强制更新设备连接
     */
    boolean forceReconnect = true;
    /**
     * 设备连接超时时间 秒为单位
     */
    int timeoutInSeconds = 8;

}
