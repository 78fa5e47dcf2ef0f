/*
 * Wraps WifiDelegateV2 for a caller that only wants success, loss and error reports. The
 * constructor builds one WifiConnectCallback that forwards each event to WifiDelegateCall, and
 * every connect reuses it, so at most one network request is live at a time. Calling
 * unregisterNetworkCallback drops that request and returns the app's traffic to the default
 * network. removeWifi forgets the saved entry on older systems.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 连接设备热点并把结果交给 WifiDelegateCall
 */
public class WifiDelegate {

    public enum ConnectState {
        Available, Lost, Unavailable
    }

    public interface WifiDelegateCall {
        void error(String tip);

        void success(ConnectState state, @NonNull Network network);

        void lost(Network network);
    }

    private final WifiDelegateCall call;
    private final ConnectivityManager connManager;
    private final android.net.wifi.WifiManager wifiManager;
    private final WifiConnectCallback callback;

    public WifiDelegate(WifiDelegateCall call, Context context) {
        this.call = call;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        this.callback = new WifiConnectCallback() {
            @Override
            public void onAvailable(Network network) {
                // In this class success always receives Available; a lost network is reported
                // through lost instead.
                WifiDelegate.this.call.success(ConnectState.Available, network);
            }

            @Override
            public void onLost(Network network) {
                WifiDelegate.this.call.lost(network);
            }

            @Override
            public void onUnavailable() {
                WifiDelegate.this.call.error("unavailable");
            }

            @Override
            public void onFailed() {
                // Raised before Android 10 when the network could not be added or enabled.
                WifiDelegate.this.call.error("connect failed");
            }
        };
    }

    public void connect(String ssid, String password) {
        // The fixed arguments are: no BSSID, WPA2, encrypted and auto-pin. On Android 10 and
        // later, a non-empty password becomes the WPA2 passphrase; on earlier versions, an empty
        // password joins an open network.
        WifiDelegateV2.connectToAP(null, connManager, wifiManager, ssid, password, "", "WPA2", callback, true, true);
    }

    /**
     * Forgets a saved network of this name (before Android 10; later the app cannot).
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public void removeWifi(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // Saved entries store the name in quotes, so the plain ssid is wrapped before
            // comparing. Every matching entry is removed.
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    public void unregisterNetworkCallback() {
        if (callback.callback != null) {
            connManager.unregisterNetworkCallback(callback.callback);
            callback.callback = null;
        }
        // Unbinding runs even when no request is live, so traffic always returns to the default
        // network.
        WifiDelegateV2.bindNetwork(connManager, null);
    }
}
