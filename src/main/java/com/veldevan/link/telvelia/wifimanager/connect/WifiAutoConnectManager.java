/*
 * Holds one process-wide pair of Android's Wi-Fi and connectivity managers, set by init, and
 * builds a WifiConfiguration from a name, a password and a cipher type. WifiUtil calls init in its
 * constructor. Until some init runs, both getters return null and getSSID returns an empty string.
 */
package com.veldevan.link.telvelia.wifimanager.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 持有系统的 WifiManager 和 ConnectivityManager，并生成连接wifi所需的配置
 */
public class WifiAutoConnectManager {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * This single instance is shared by every WifiUtil, so the managers set by the latest init are
     * the ones all of them use.
     */
    private static final WifiAutoConnectManager INSTANCE = new WifiAutoConnectManager();

    private WifiManager wifiManager;
    private ConnectivityManager connManager;

    public static WifiAutoConnectManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is preferred so the singleton doesn't hold on to an Activity.
        // Each init call replaces both managers.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public ConnectivityManager getConnManager() {
        return connManager;
    }

    /**
     * Name of the connected network without quotes, or "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public String getSSID() {
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return "";
        }
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // Android reports <unknown ssid> when the name is not available; both that and null become
        // an empty string.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // The system gives the name inside double quotes, so "Home" with its quotes becomes Home.
        return ssid.replace("\"", "");
    }

    @SuppressWarnings("deprecation")
    public WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the network name wrapped in double quotes; the password is
        // wrapped the same way below.
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case WIFICIPHER_WEP:
                // WEP puts the key in slot 0 and sends with that same slot.
                config.wepKeys[0] = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
                break;
            case WIFICIPHER_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            // NOPASS and INVALID both give an open config with no key. A null type throws
            // NullPointerException at the switch.
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }
}
