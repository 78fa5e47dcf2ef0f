/*
 * Connects the app to a named hotspot and reports the result through a WifiConnectCallback.
 * connectToAP is the entry point. On Android 10 and later it hands over to connectToAPAfterQ,
 * which requests the network through a specifier. On earlier versions it adds and enables a saved
 * configuration, then watches for the network with a filtered Wi-Fi request. Both paths end in
 * register, which stores the live NetworkCallback in the WifiConnectCallback for later
 * unregistering and binds the process to the network once it appears.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * 连接设备热点：Android 10 起用 WifiNetworkSpecifier 申请网络，之前用 WifiConfiguration 加入网络
 */
public class WifiDelegateV2 {

    /**
     * Asks the system for the network named ssid. isEncrypted false leaves the request off;
     * autoPin with a password asks for WPA2 with that password.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void connectToAPAfterQ(ConnectivityManager connManager, android.net.wifi.WifiManager wifiManager,
                                         String ssid, String password, WifiConnectCallback callback,
                                         boolean isEncrypted, boolean autoPin) {
        if (!isEncrypted || callback == null) {
            return;
        }
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (autoPin && !TextUtils.isEmpty(password)) {
            builder.setWpa2Passphrase(password);
        }
        // Removing the internet capability lets the request match a hotspot that offers no
        // internet access.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(builder.build())
                .build();
        register(connManager, request, callback);
    }

    private static void register(ConnectivityManager connManager, NetworkRequest request, WifiConnectCallback callback) {
        register(connManager, request, callback, null);
    }

    /**
     * ssid, when not null, limits the callback to the Wi-Fi network with that name.
     */
    @SuppressWarnings("deprecation")
    private static void register(ConnectivityManager connManager, NetworkRequest request, WifiConnectCallback callback,
                                 String ssid) {
        // A WifiConnectCallback holds at most one live request, so an earlier one is cancelled
        // before it is replaced.
        if (callback.callback != null) {
            connManager.unregisterNetworkCallback(callback.callback);
        }
        callback.callback = new ConnectivityManager.NetworkCallback() {
            private Network matched;

            @Override
            public void onAvailable(@NonNull Network network) {
                if (ssid != null) {
                    NetworkInfo info = connManager.getNetworkInfo(network);
                    // With no name filter any network passes. With a filter, the network's extra
                    // info must equal the quoted name, and a network that does not match is
                    // ignored without any report.
                    if (info == null || !("\"" + ssid + "\"").equals(info.getExtraInfo())) {
                        return;
                    }
                    // Remembered so that onLost reacts only to this network and not to some other
                    // Wi-Fi network going away.
                    matched = network;
                }
                // Bound before the caller is told, so the caller's first requests already travel
                // over the hotspot.
                bindNetwork(connManager, network);
                callback.onAvailable(network);
            }

            @Override
            public void onLost(@NonNull Network network) {
                if (ssid != null && !network.equals(matched)) {
                    return;
                }
                // Loss and unavailability both end the request and clear the stored callback, so a
                // later unregister finds nothing to cancel.
                connManager.unregisterNetworkCallback(this);
                callback.callback = null;
                callback.onLost(network);
            }

            @Override
            public void onUnavailable() {
                connManager.unregisterNetworkCallback(this);
                callback.callback = null;
                callback.onUnavailable();
            }
        };
        connManager.requestNetwork(request, callback.callback);
    }

    /**
     * Before Android 10: adds the network with its password (none for an open hotspot), joins it,
     * and waits for a Wi-Fi network to come up.
     */
    @SuppressWarnings("deprecation")
    public static void connectToAP(Context context, ConnectivityManager connManager, android.net.wifi.WifiManager wifiManager,
                                   String ssid, String password, String bssid, String capabilities,
                                   WifiConnectCallback callback, boolean isEncrypted, boolean autoPin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectToAPAfterQ(connManager, wifiManager, ssid, password, callback, isEncrypted, autoPin);
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        // An empty password gives an open configuration. WEP is chosen from the capabilities text
        // and uses key slot 0. Anything else is treated as a pre-shared key.
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (capabilities != null && capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure. Either failure is reported through onFailed, and no
        // request is registered.
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            if (callback != null) callback.onFailed();
            return;
        }
        wifiManager.reconnect();
        if (callback != null) {
            // This request matches any Wi-Fi network, so the ssid filter in register is what picks
            // out the hotspot.
            register(connManager, new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), callback, ssid);
        }
    }

    /**
     * Sends the app's traffic through network; null gives it back to the default network.
     */
    public static boolean bindNetwork(ConnectivityManager connManager, Network network) {
        // Returns whether the system accepted the binding.
        return connManager.bindProcessToNetwork(network);
    }
}
