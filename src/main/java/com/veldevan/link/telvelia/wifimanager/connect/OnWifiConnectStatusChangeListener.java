/*
 * WifiUtil's receiver implements the calling side: on each CONNECTED broadcast it calls
 * onStatusChange first and then onConnect.
 */
package com.veldevan.link.telvelia.wifimanager.connect;

/**
 * Wi-Fi 连接状态回调。status: 2 已连接, 3 已断开, -1 设备无Wifi, 其他为 NetworkInfo.DetailedState 序号
 */
public interface OnWifiConnectStatusChangeListener {
    void onStatusChange(boolean isSucceed, int status);

    /**
     * 连上了一个wifi（不一定是请求的那个）
     */
    void onConnect(WifiInfo wifiInfo);
}
