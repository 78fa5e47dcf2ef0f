/*
 * Drives ALDiscoveryDeviceDiscovery with JSON datagrams sent on loopback to the port that
 * LocalDeviceMgr listens on. Each report is the whole current list, not a change: after the bound
 * camera announces itself, the second report still holds only the first camera. setUp fixes the
 * port before the app starts, and tearDown clears the manager's static state so one test's
 * requests and handler do not reach the next.
 */
package com.veldevan.link.telvelia.scan;

import static org.junit.Assert.assertEquals;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.imihome.TheProgram;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * LAN discovery rule (the LAN bind runs from the start in LanBindTest): devices on the LAN announce
 * themselves ("device.info.notify" datagrams, played here on loopback); only the ones not yet
 * provisioned (no bind token) are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LanDiscoveryTest.App.class)
public class LanDiscoveryTest {

    public static class App extends AApplication {
    }

    @Before
    public void setUp() throws Exception {
        // Binding a socket to port 0 and closing it yields a free loopback port, which notifyPort
        // takes before BaseApp starts anything that listens.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            LocalDeviceMgr.notifyPort = probe.getLocalPort();
        }
        new BaseApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The handler and queued requests are static, so they are reset here or they would carry
        // into the next test.
        LocalDeviceMgr.getInstance().stopDiscovery();
        IoTAPIClientImpl.setRequestHandler(null);
        IoTAPIClientImpl.clearRequests();
    }

    /**
     * Sends one device.info.notify message with productKey, deviceName and mac; a non-null token
     * is added to params and marks the device as already provisioned.
     */
    private static void announce(String pk, String dn, String mac, String token) throws Exception {
        JSONObject params = new JSONObject().put("productKey", pk).put("deviceName", dn).put("mac", mac);
        if (token != null) {
            params.put("token", token);
        }
        byte[] data = new JSONObject().put("id", "1").put("version", "1.0")
                .put("method", "device.info.notify").put("params", params).toString().getBytes(StandardCharsets.UTF_8);
        // An unbound socket sends from an ephemeral port, and try-with-resources closes it after
        // each announcement.
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), LocalDeviceMgr.notifyPort));
        }
    }

    @Test
    public void announcedDeviceIsListedAndProvisionedOneIsNot() throws Exception {
        List<List<DiscoveryDeviceInfo>> reports = new ArrayList<>();
        ALDiscoveryDeviceDiscovery discovery = new ALDiscoveryDeviceDiscovery("imi_");
        discovery.startDiscovery(30, new IDeviceDiscovery.IDeviceDiscoveryListener() {
            @Override
            public void onFailed(ILException e) {
            }

            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> devices) {
                assertEquals(ILDiscoveryType.WIRED_DEVICE, type);
                reports.add(devices);
            }
        });

        announce("a1pk", "cam01", "a4:c1:38:0f:2b:9e", null);
        TheProgram.waitUntil("the discovery to report the announced camera", () -> !reports.isEmpty());
        assertEquals(1, reports.size());
        DiscoveryDeviceInfo found = reports.get(0).get(0);
        assertEquals("a1pk", found.getModel());
        assertEquals("cam01", found.getDeviceName());
        // The announced mac a4:c1:38:0f:2b:9e is reported as A4C1380F2B9E, without colons and in
        // upper case.
        assertEquals("A4C1380F2B9E", found.getAddress());

        announce("a1pk", "cam02", "a4:c1:38:0f:2b:9f", "already-bound");
        // The announcement of a provisioned device still brings a fresh report, and that report
        // lists only cam01.
        TheProgram.waitUntil("the discovery's report after the bound camera's announcement", () -> reports.size() > 1);
        assertEquals(2, reports.size());
        assertEquals(1, reports.get(1).size());
        assertEquals("cam01", reports.get(1).get(0).getDeviceName());
        discovery.stop();
    }
}
