/*
 * Hands callers an IWifiManager backed by BaseWifiManager. The private constructor makes the
 * static create method the only way to build one.
 */
package com.veldevan.independent.wifimanager;

import android.content.Context;

import com.veldevan.link.telvelia.wifimanager.IWifiManager;

/**
 * The Wi-Fi manager of the add-device pages.
 */
public class WifiManager extends BaseWifiManager {

    private WifiManager(Context context) {
        super(context);
    }

    public static IWifiManager create(Context context) {
        return new WifiManager(context);
    }
}
