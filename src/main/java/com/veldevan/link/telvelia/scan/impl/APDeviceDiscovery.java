/*
 * Discovers devices by their Wi-Fi access-point names. startDiscovery creates a Wi-Fi manager if
 * needed and registers a change listener. Each Wi-Fi list update is scanned for SSIDs containing
 * PREFIX, and those names are split on underscores into model and MAC, wrapped as WIRED_DEVICE
 * records and passed to the caller's listener in one batch. The manager is destroyed and cleared
 * once a matching SSID is seen, and stop does the same, so a later startDiscovery builds a fresh
 * one.
 */
package com.veldevan.link.telvelia.scan.impl;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.link.telvelia.scan.IDeviceDiscovery;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.link.telvelia.wifimanager.OnWifiChangeListener;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class APDeviceDiscovery implements IDeviceDiscovery {
    private static final String TAG = "APDeviceDiscovery";

    /**
     * This is public and mutable and is read on every SSID check, so a change applies from the
     * next Wi-Fi update.
     */
    public String PREFIX = "imi_";
    private BaseWifiManager wifiManager;

    @Override
    public ILDiscoveryType getDiscoveryType() {
        return ILDiscoveryType.WIRED_DEVICE;
    }

    @Override
    public void startDiscovery(int subscriptionId, IDeviceDiscoveryListener listener) {
        if (wifiManager == null) {
            wifiManager = (BaseWifiManager) WifiManager.create(BaseApp.getContext());
        }
        // Each call installs a new change listener that captures this call's discovery listener.
        wifiManager.setOnWifiChangeListener(new OnWifiChangeListener() {
            @Override
            public void onWifiChanged(List<IWifi> ssids) {
                Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + ssids.toString());
                List<DiscoveryDeviceInfo> devList = new ArrayList<>();
                for (int k = 0; k < ssids.size(); k++) {
                    IWifi wifi = ssids.get(k);
                    String ssid = wifi.name();
                    // contains matches the prefix anywhere in the name, but the fields are taken
                    // by position from the split. For "imi_M1_AABBCC" the model is "M1" and the
                    // mac is "AABBCC", and any further parts are ignored.
                    if (ssid.contains(PREFIX)) {
                        String[] devInfo = ssid.split("_");
                        if (devInfo.length < 3) {
                            Ilog.e(TAG, "scanDevDiscoveryAP startScan ssid error ");
                            continue;
                        }
                        String model = devInfo[1];
                        String mac = devInfo[2];
                        Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + wifi.toString() + " split devInfo " + Arrays.toString(devInfo));
                        DiscoveryDeviceInfo deviceInfo = new DiscoveryDeviceInfo(getDiscoveryType());
                        deviceInfo.setAddress(mac);
                        deviceInfo.setModel(model);
                        devList.add(deviceInfo);

                        // Destroying the manager here does not end the loop, so the remaining
                        // SSIDs in this same list are still checked and added.
                        if (wifiManager != null) {
                            wifiManager.destroy();
                            wifiManager = null;
                        }
                    }
                }
                // An update with no matching SSID makes no call on the listener.
                if (devList.size() > 0) {
                    listener.onDeviceFound(getDiscoveryType(), devList);
                }
            }
        });
    }

    @Override
    public void stop() {
        if (wifiManager != null) {
            wifiManager.destroy();
            wifiManager = null;
        }
    }


}
