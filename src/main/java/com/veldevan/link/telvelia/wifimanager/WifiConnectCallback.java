/*
 * Receives the outcome of a hotspot connection. Each event method does nothing unless a subclass
 * overrides it.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * 连接指定wifi的结果回调；callback 是仍注册在 ConnectivityManager 上的网络回调（无则为 null）
 */
public class WifiConnectCallback {
    public ConnectivityManager.NetworkCallback callback;

    public void onAvailable(Network network) {
    }

    public void onLost(Network network) {
    }

    public void onUnavailable() {
    }

    public void onFailed() {
    }
}
