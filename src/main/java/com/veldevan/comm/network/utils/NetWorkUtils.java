/*
 * Two static network helpers: isNetWorkAvailable delegates to ILNetworkUtils with the application
 * context, and getSSID reads the current Wi-Fi name.
 */
package com.veldevan.comm.network.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.veldevan.comm.BaseApplication;
import com.veldevan.common.utils.ILNetworkUtils;

/**
 * Network state of the app side.
 */
public class NetWorkUtils {

    /** Whether the phone has a connected network (by the application's context). */
    public static boolean isNetWorkAvailable() {
        return ILNetworkUtils.isNetworkAvailable(BaseApplication.getAppContext());
    }

    /** The name of the Wi-Fi the phone is on, without quotes; "" when there is none. */
    public static String getSSID(Context context) {
        // The application context is used for the Wi-Fi service, whatever context the caller
        // passes.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Android reports named networks in double quotes, so "\"Home\"" becomes "Home"; the
        // length check keeps a lone quote from matching both ends.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
