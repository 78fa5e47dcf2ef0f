/*
 * Global settings for LAN communication, held as interface constants.
 */
package com.veldevan.link.lancomm.data;

/**
 * 局域网整体配置类
 *
 */
public interface LanCommConfig {
    int RECEIVE_TIME_OUT = 1000;
}
