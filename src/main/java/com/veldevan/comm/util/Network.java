/*
 * Passes network queries from the app-side package to ILNetworkUtils unchanged, so both packages
 * give the same answers. It keeps no state of its own.
 */
package com.veldevan.comm.util;

import android.content.Context;

import com.veldevan.common.utils.ILNetworkUtils;

import java.net.URL;

/**
 * Network state of the app side; the work is {@link ILNetworkUtils}'s.
 */
public class Network {

    public static boolean isNetworkAvailable(Context context) {
        return ILNetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isCmwap(Context context) {
        return ILNetworkUtils.isCmwap(context);
    }

    public static String getCMWapUrl(URL url) {
        return ILNetworkUtils.getCMWapUrl(url);
    }
}
