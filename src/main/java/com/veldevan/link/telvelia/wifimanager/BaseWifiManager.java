/*
 * Maintains a deduplicated list of nearby Wi-Fi networks for subclasses that supply the rest of
 * IWifiManager. The constructor registers a receiver for scan-result broadcasts. Each broadcast
 * rebuilds the list from the system scan results, the current connection and the saved networks,
 * then pushes a copy to the listener. Setting a listener or calling modifyWifi starts a scan, and
 * destroy unregisters the receiver and stops callbacks.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the list of scanned networks (strongest entry per name) and reports it on every scan
 * result broadcast.
 */
public abstract class BaseWifiManager implements IWifiManager {
    protected final Context context;
    protected final android.net.wifi.WifiManager manager;
    private final List<IWifi> wifis = new ArrayList<>();
    private OnWifiChangeListener onWifiChangeListener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                refresh();
            }
        }
    };

    protected BaseWifiManager(Context context) {
        // The application context is kept when available, so the registered receiver does not hold
        // an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (android.net.wifi.WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.context.registerReceiver(receiver, new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registered = true;
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    private void refresh() {
        List<ScanResult> results = manager.getScanResults();
        String connected = "";
        String ip = "";
        if (manager.getConnectionInfo() != null) {
            // The connected name comes back in quotes, so the quotes are stripped before comparing
            // with the unquoted scan result names.
            connected = manager.getConnectionInfo().getSSID() == null ? "" : manager.getConnectionInfo().getSSID().replace("\"", "");
            int addr = manager.getConnectionInfo().getIpAddress();
            // The first octet sits in the lowest byte, so 0x0101A8C0 becomes 192.168.1.1.
            ip = (addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + ((addr >> 24) & 0xFF);
        }
        List<String> saved = new ArrayList<>();
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null) saved.add(config.SSID.replace("\"", ""));
            }
        }
        // Keyed by name, so several access points sharing one name collapse into one entry and
        // merge keeps the stronger one. Insertion order preserves the position where each name was
        // first seen.
        Map<String, IWifi> byName = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult result : results) {
                // Networks with no name are skipped. This also means nothing is marked connected
                // when no connection name is known.
                if (TextUtils.isEmpty(result.SSID)) continue;
                boolean isConnected = result.SSID.equals(connected);
                IWifi wifi = new Wifi(result, isConnected, saved.contains(result.SSID), isConnected ? ip : "");
                IWifi old = byName.get(result.SSID);
                byName.put(result.SSID, old == null ? wifi : old.merge(wifi));
            }
        }
        List<IWifi> list;
        // The list is replaced and copied under the lock, and the listener is then called outside
        // the lock with its own copy.
        synchronized (wifis) {
            wifis.clear();
            wifis.addAll(byName.values());
            list = new ArrayList<>(wifis);
        }
        OnWifiChangeListener l = onWifiChangeListener;
        if (l != null) {
            l.onWifiChanged(list);
        }
    }

    @Override
    public List<IWifi> getWifi() {
        synchronized (wifis) {
            return new ArrayList<>(wifis);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void modifyWifi() {
        // When the system refuses to start a scan, the cached results are reported at once so the
        // listener still gets an answer.
        if (!manager.startScan()) {
            refresh();
        }
    }

    @Override
    public void setOnWifiChangeListener(OnWifiChangeListener listener) {
        this.onWifiChangeListener = listener;
        modifyWifi();
    }

    @Override
    public void destroy() {
        onWifiChangeListener = null;
        // The flag makes a second destroy do nothing, instead of unregistering the receiver twice,
        // which Android rejects.
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }
}
