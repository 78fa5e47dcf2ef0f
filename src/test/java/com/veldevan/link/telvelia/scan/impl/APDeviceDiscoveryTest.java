/*
 * Feeds shadow Wi-Fi scan results to APDeviceDiscovery and idles the main looper so that they are
 * delivered. A first scan with only a home network brings no report. A second, with one
 * well-formed device SSID and one malformed, brings a single report of one device, whose model and
 * address come from the SSID's second and third parts. A further scan after that match reports
 * nothing.
 */
package com.veldevan.link.telvelia.scan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.link.telvelia.scan.IDeviceDiscovery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Before Wi-Fi provisioning the app looks for the hotspot that a device in setup mode
 * opens ("imi_<model>_<mac>") among the networks of a Wi-Fi scan.
 */
@RunWith(RobolectricTestRunner.class)
public class APDeviceDiscoveryTest {
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        new BaseApp(RuntimeEnvironment.getApplication());
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult network(String ssid, String bssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        // Device hotspots are built open, with [ESS] only, and every other network with WPA2; the
        // frequency is the same for all.
        r.capabilities = ssid.startsWith("imi_") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
        r.level = level;
        r.frequency = 2437;
        return r;
    }

    @Test
    public void deviceHotspotIsFoundAmongTheScannedNetworks() {
        List<List<DiscoveryDeviceInfo>> reports = new ArrayList<>();
        APDeviceDiscovery discovery = new APDeviceDiscovery();
        IDeviceDiscovery.IDeviceDiscoveryListener listener = new IDeviceDiscovery.IDeviceDiscoveryListener() {
            @Override
            public void onFailed(ILException e) {
            }

            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> devices) {
                assertEquals(ILDiscoveryType.WIRED_DEVICE, type);
                reports.add(devices);
            }
        };

        shadowOf(wifiManager).setScanResults(Arrays.asList(network("HomeWifi", "00:11:22:33:44:55", -40)));
        // Idling the main looper lets the work that startDiscovery posted run before the list is
        // checked empty.
        discovery.startDiscovery(0, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports.isEmpty());

        // imi_ipc031_A1B2C3 splits into model ipc031 and address A1B2C3; imi_broken has no third
        // part and is left out.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                network("HomeWifi", "00:11:22:33:44:55", -40),
                network("imi_ipc031_A1B2C3", "a4:c1:38:a1:b2:c3", -60),
                network("imi_broken", "a4:c1:38:00:00:01", -70)));
        // Scanning again and idling the looper delivers the new list to the discovery.
        wifiManager.startScan();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reports.size());
        assertEquals(1, reports.get(0).size());
        DiscoveryDeviceInfo device = reports.get(0).get(0);
        assertEquals("ipc031", device.getModel());
        // The address is the SSID's last part, not the BSSID a4:c1:38:a1:b2:c3.
        assertEquals("A1B2C3", device.getAddress());

        // the manager is released after a match: a later scan reports nothing more
        wifiManager.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.size());
    }
}
