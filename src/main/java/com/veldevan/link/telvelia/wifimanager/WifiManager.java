/*
 * Gives out the default Wi-Fi scan manager through create. The private constructor forces callers
 * through create, and all behaviour comes from BaseWifiManager.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.content.Context;

/**
 * Wi-Fi 扫描管理的默认实现
 */
public class WifiManager extends BaseWifiManager {

    private WifiManager(Context context) {
        super(context);
    }

    public static IWifiManager create(Context context) {
        return new WifiManager(context);
    }
}
