/*
 * Error codes for Wi-Fi configuration failures, and shared ILBleAuthException instances carrying
 * them.
 */
package com.veldevan.link.telvelia.business;

import com.veldevan.link.telvelia.exception.ILBleAuthException;

/**
 * WIFI_PWD_ERROR (16) backs the "wifi info error" exception and CONNECT_WIFI_FAIL (15) the
 * "connect wifi fail" one; each exception is a single static instance created with the class and
 * reused wherever it is thrown.
 */
public final class ConfigWifiErrorConst {

    /**
     * 连接wifi失败
     */
    public static final int CONNECT_WIFI_FAIL = 15;
    /**
     * wifi错误
     */
    public static final int WIFI_PWD_ERROR = 16;

    /**
     * 错误数据异常
     */
    public static final ILBleAuthException EXC_ERROR_WIFI_INFO_ERROR = new ILBleAuthException("wifi info error", WIFI_PWD_ERROR);
    /**
     * 连接wifi失败
     */
    public static final ILBleAuthException EXC_ERROR_CONNECT_WIFI_FAIL = new ILBleAuthException("connect wifi fail", CONNECT_WIFI_FAIL);
}
