/*
 * Callback told whether the Wi-Fi connection is now up.
 */
package com.veldevan.link.telvelia.wifimanager;

public interface OnWifiConnectListener {
    void onConnectChanged(boolean isConnected);
}
