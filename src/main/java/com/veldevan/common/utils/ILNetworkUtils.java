/*
 * Answers whether the phone is connected, whether it is on Wi-Fi and whether it uses the CMWAP
 * access point, and builds URLs for that proxy. Each call asks ConnectivityManager again; nothing
 * is cached. Only isNetworkAvailable accepts a null context; the other checks throw
 * NullPointerException on one.
 */
package com.veldevan.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;

/**
 * State of the phone's network.
 */
public class ILNetworkUtils {
    /** The proxy through which a CMWAP connection reaches the web. */
    private static final String CMWAP_PROXY = "http://10.0.0.172:80";

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, and every check treats null as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = context == null ? null : activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        // isConnected is required because the active network may still be connecting.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether the phone is on a mobile network through the CMWAP access point. */
    public static boolean isCmwap(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        String extra = info.getExtraInfo();
        // On mobile networks the extra info is the access point name. Lowercasing lets "CMWAP"
        // match as well.
        return extra != null && extra.toLowerCase().contains("cmwap");
    }

    /** The url as sent through the CMWAP proxy (the host then goes in X-Online-Host). */
    public static String getCMWapUrl(URL url) {
        // The host, port and fragment are dropped. A URL with path /a/b and query x=1 gives the
        // proxy address followed by /a/b?x=1, and with no query the "?" is left out.
        StringBuilder sb = new StringBuilder(CMWAP_PROXY).append(url.getPath());
        if (url.getQuery() != null) {
            sb.append('?').append(url.getQuery());
        }
        return sb.toString();
    }
}
