package com.veldevan.link.telvelia.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.link.telvelia.business.DeviceBindBusinessV2;
import com.veldevan.link.telvelia.callback.OnBindDeviceCompletedListener;
import com.veldevan.link.telvelia.model.Device;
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
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Job 11: devices on the LAN announce themselves ("device.info.notify" datagrams, played here on
 * loopback); the app lists the ones not yet provisioned, and binds one with the token it
 * announces through the device cloud (whose API client answers from the test's handler).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LanDiscoveryBindTest.App.class)
public class LanDiscoveryBindTest {

    public static class App extends AApplication {
    }

    @Before
    public void setUp() throws Exception {
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            LocalDeviceMgr.notifyPort = probe.getLocalPort();
        }
        new BaseApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        LocalDeviceMgr.getInstance().stopDiscovery();
        IoTAPIClientImpl.setRequestHandler(null);
        IoTAPIClientImpl.clearRequests();
    }

    private static void announce(String pk, String dn, String mac, String token) throws Exception {
        JSONObject params = new JSONObject().put("productKey", pk).put("deviceName", dn).put("mac", mac);
        if (token != null) {
            params.put("token", token);
        }
        byte[] data = new JSONObject().put("id", "1").put("version", "1.0")
                .put("method", "device.info.notify").put("params", params).toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), LocalDeviceMgr.notifyPort));
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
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
        waitFor(() -> !reports.isEmpty());
        assertEquals(1, reports.size());
        DiscoveryDeviceInfo found = reports.get(0).get(0);
        assertEquals("a1pk", found.getModel());
        assertEquals("cam01", found.getDeviceName());
        assertEquals("A4C1380F2B9E", found.getAddress());

        announce("a1pk", "cam02", "a4:c1:38:0f:2b:9f", "already-bound");
        waitFor(() -> reports.size() > 1);
        assertEquals(2, reports.size());
        assertEquals(1, reports.get(1).size());
        assertEquals("cam01", reports.get(1).get(0).getDeviceName());
        discovery.stop();
    }

    @Test
    public void tokenAnnouncedOnTheLanBindsTheDevice() throws Exception {
        IoTAPIClientImpl.setRequestHandler(request ->
                IoTAPIClientImpl.response(200, new JSONObject().put("iotId", "iot-7"), "success"));
        AtomicReference<String> bound = new AtomicReference<>();
        AtomicReference<Exception> failed = new AtomicReference<>();
        Device device = new Device();
        device.pk = "a1pk";
        device.dn = "cam01";
        device.linkType = ILLinkType.AP;
        new DeviceBindBusinessV2().bindDevice(device, new OnBindDeviceCompletedListener() {
            @Override
            public void onSuccess(String did) {
                bound.set(did);
            }

            @Override
            public void onFailed(int id, String message, String ssid) {
                failed.set(new Exception(message));
            }

            @Override
            public void onFailed(Exception e) {
                failed.set(e);
            }
        });
        assertTrue(IoTAPIClientImpl.getRequests().isEmpty());

        announce("a1pk", "other", "a4:c1:38:0f:2b:00", "not-this-one");
        announce("a1pk", "cam01", "a4:c1:38:0f:2b:9e", "tok-123");
        waitFor(() -> bound.get() != null || failed.get() != null);

        assertNull(failed.get());
        assertEquals("iot-7", bound.get());
        List<IoTRequest> requests = IoTAPIClientImpl.getRequests();
        assertEquals(1, requests.size());
        assertEquals("/awss/token/user/bind", requests.get(0).getPath());
        assertEquals("tok-123", requests.get(0).getParams().get("token"));
        assertEquals("cam01", requests.get(0).getParams().get("deviceName"));
        assertFalse(requests.get(0).getParams().containsKey("homeId"));
    }
}
