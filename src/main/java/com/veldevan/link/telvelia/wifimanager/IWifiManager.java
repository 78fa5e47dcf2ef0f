/*
 * Contract for scanning nearby Wi-Fi networks and receiving the results through
 * OnWifiChangeListener.
 */
package com.veldevan.link.telvelia.wifimanager;

import java.util.List;

/**
 * Wi-Fi 扫描管理：扫描结果经 OnWifiChangeListener 回调
 */
public interface IWifiManager {
    /**
     * 当前扫描到的wifi列表
     */
    List<IWifi> getWifi();

    /**
     * 重新扫描，结果到达后回调 OnWifiChangeListener
     */
    void modifyWifi();

    /**
     * In BaseWifiManager, setting the listener also starts a scan.
     */
    void setOnWifiChangeListener(OnWifiChangeListener listener);

    /**
     * 注销广播并释放
     */
    void destroy();
}
