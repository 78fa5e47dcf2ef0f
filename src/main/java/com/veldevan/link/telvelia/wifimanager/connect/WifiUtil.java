/*
 * Joins, leaves and forgets saved Wi-Fi networks through the shared WifiAutoConnectManager, and
 * turns network-state broadcasts into listener calls. The constructor initializes that singleton,
 * so its managers are set once a WifiUtil exists. The receiver is registered the first time a
 * non-null listener is set and stays registered until release. connectWifi only submits the
 * request: the outcome arrives later through the receiver, and only failures found right away are
 * reported directly to the listener.
 */
package com.veldevan.link.telvelia.wifimanager.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 连接/断开/忘记wifi，并把连接状态变化报给 OnWifiConnectStatusChangeListener
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public class WifiUtil {
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_DISCONNECTED = 3;
    public static final int STATUS_NO_WIFI = -1;

    private final Context context;
    private final WifiAutoConnectManager autoConnectManager;
    private OnWifiConnectStatusChangeListener listener;
    // True while the receiver is registered; it guards both registering and unregistering against
    // being done twice.
    private boolean registered;

    // Only DetailedState CONNECTED, DISCONNECTED and FAILED reach the listener. In-between states
    // such as CONNECTING are dropped.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) {
                    return;
                }
                // The field is read once into a local, so both calls below go to the same listener
                // even if the field is replaced meanwhile.
                OnWifiConnectStatusChangeListener l = listener;
                if (l == null) {
                    return;
                }
                NetworkInfo.DetailedState state = info.getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED) {
                    l.onStatusChange(true, STATUS_CONNECTED);
                    // BSSID and IP come from the current connection info. When that is null, the
                    // WifiInfo gets a null BSSID and IP 0, which getIp shows as 0.0.0.0.
                    android.net.wifi.WifiInfo now = autoConnectManager.getWifiManager().getConnectionInfo();
                    l.onConnect(new WifiInfo(getNowLinkedWifiSSID(), now == null ? null : now.getBSSID(),
                            now == null ? 0 : now.getIpAddress()));
                } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                    l.onStatusChange(false, STATUS_DISCONNECTED);
                } else if (state == NetworkInfo.DetailedState.FAILED) {
                    // FAILED is passed by its DetailedState ordinal, the same code connectWifi
                    // sends when the request is refused.
                    l.onStatusChange(false, NetworkInfo.DetailedState.FAILED.ordinal());
                }
            }
        }
    };

    public WifiUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Initializing the singleton on every construction points it at this application context's
        // system services.
        WifiAutoConnectManager.getInstance().init(this.context);
        this.autoConnectManager = WifiAutoConnectManager.getInstance();
    }

    public WifiAutoConnectManager getWifiAutoConnectManager() {
        return autoConnectManager;
    }

    public void setOnWifiConnectStatusChangeListener(OnWifiConnectStatusChangeListener listener) {
        this.listener = listener;
        // A null listener leaves any existing registration in place; events are then dropped at
        // the receiver's null check.
        if (listener != null && !registered) {
            context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            registered = true;
        }
    }

    /**
     * Joins ssid (open when password is empty, else WPA); the result comes to listener.
     */
    public void connectWifi(String ssid, String password, OnWifiConnectStatusChangeListener listener) {
        setOnWifiConnectStatusChangeListener(listener);
        WifiManager wifiManager = autoConnectManager.getWifiManager();
        // When Wi-Fi is off or there is no Wi-Fi service, STATUS_NO_WIFI is reported at once and
        // nothing is submitted.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            if (listener != null) listener.onStatusChange(false, STATUS_NO_WIFI);
            return;
        }
        // An empty or null password selects an open network and any other password a WPA key; WEP
        // is never chosen here.
        WifiConfiguration config = autoConnectManager.createWifiInfo(ssid, password,
                TextUtils.isEmpty(password) ? WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS
                        : WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
        // addNetwork returns -1 when the system rejects the config. enableNetwork is then skipped
        // and FAILED's ordinal goes to the listener right away.
        int netId = wifiManager.addNetwork(config);
        boolean enabled = netId != -1 && wifiManager.enableNetwork(netId, true);
        if (enabled) {
            // Nothing is reported on success; the result comes later through the receiver.
            wifiManager.reconnect();
        } else if (listener != null) {
            listener.onStatusChange(false, NetworkInfo.DetailedState.FAILED.ordinal());
        }
    }

    public void removeWifi(String ssid) {
        WifiManager wifiManager = autoConnectManager.getWifiManager();
        List<WifiConfiguration> configs = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // Saved names are stored in quotes, so the name is wrapped to match. Every saved entry
            // with that name is removed, not only the first.
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    public void disconnect() {
        WifiManager wifiManager = autoConnectManager.getWifiManager();
        if (wifiManager != null) {
            wifiManager.disconnect();
        }
    }

    /**
     * Scanning is started by the system on connect and Android has no call that ends it; the
     * connect listener, which callers set just before this, keeps getting the join's states.
     */
    public void stopScan() {
    }

    public String getNowLinkedWifiSSID() {
        return autoConnectManager.getSSID();
    }

    // The listener is cleared first, so a broadcast already queued is ignored. The flag prevents a
    // second unregister, which Android rejects with IllegalArgumentException. Setting a listener
    // afterwards registers the receiver again.
    public void release() {
        listener = null;
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }
}
