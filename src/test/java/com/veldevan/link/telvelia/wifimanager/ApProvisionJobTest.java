package com.veldevan.link.telvelia.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.bind.ApBindAction;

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
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 8: Wi-Fi provisioning through the device's hotspot. The app hands the router's name and
 * password to the device (one datagram to the hotspot address, here a socket on loopback that
 * plays the camera); the device joins the router and announces itself with its bind token on the
 * LAN, which ends the provisioning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApProvisionJobTest.App.class)
public class ApProvisionJobTest {
    public static class App extends AApplication {
    }

    private DatagramSocket device;
    private final String defaultHost = AddDeviceBiz.deviceApHost;
    private final int defaultPort = AddDeviceBiz.deviceApPort;

    @Before
    public void setUp() throws Exception {
        new BaseApp(RuntimeEnvironment.getApplication());
        device = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        AddDeviceBiz.deviceApHost = "127.0.0.1";
        AddDeviceBiz.deviceApPort = device.getLocalPort();
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            LocalDeviceMgr.notifyPort = probe.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        device.close();
        AddDeviceBiz.deviceApHost = defaultHost;
        AddDeviceBiz.deviceApPort = defaultPort;
    }

    /** The camera: takes the Wi-Fi from its hotspot, then announces itself on the LAN a few times. */
    private Thread playDevice(List<JSONObject> received, String token) {
        Thread t = new Thread(() -> {
            try {
                byte[] buf = new byte[1024];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                device.receive(p);
                JSONObject config = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                received.add(config);
                JSONObject params = config.getJSONObject("params");
                byte[] notify = new JSONObject().put("method", "device.info.notify").put("params", new JSONObject()
                        .put("productKey", params.getString("productKey")).put("deviceName", "cam01")
                        .put("mac", "a4:c1:38:a1:b2:c3").put("token", token)).toString().getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < 30; i++) {
                    device.send(new DatagramPacket(notify, notify.length, InetAddress.getLoopbackAddress(), LocalDeviceMgr.notifyPort));
                    Thread.sleep(100);
                }
            } catch (SocketTimeoutException ignored) {
            } catch (Exception ignored) {
            }
        });
        t.start();
        return t;
    }

    @Test
    public void wifiGoesToTheDeviceAndItsTokenEndsTheBind() throws Exception {
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        playDevice(received, "tok-ap");
        WifiInfo wifi = new WifiInfo();
        wifi.ssid = "HomeWifi";
        wifi.passWord = "secret-pw";
        AtomicReference<DeviceInfo> bound = new AtomicReference<>();
        AtomicReference<ILBindError> error = new AtomicReference<>();
        List<ILBindState> states = new CopyOnWriteArrayList<>();
        ApBindAction action = new ApBindAction(LinkType.ALI_BROADCAST.getName(), wifi);
        action.setBindDeviceCallback(new IDeviceLinkManager.IBindDeviceCallback() {
            @Override
            public void onBindStart() {
            }

            @Override
            public void onBinding() {
            }

            @Override
            public void onBindSuccess(DeviceInfo deviceInfo) {
                bound.set(deviceInfo);
            }

            @Override
            public void onBindState(ILBindState state) {
                states.add(state);
            }

            @Override
            public void onBindError(ILBindError e) {
                error.set(e);
            }

            @Override
            public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback listener) {
            }
        });
        DeviceInfo camera = new DeviceInfo();
        camera.setModel("a1pk");
        camera.setAddress("A4C138A1B2C3");
        action.action(camera);

        long end = System.currentTimeMillis() + 10000;
        while (bound.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        action.stop();

        assertNull(error.get());
        assertEquals("tok-ap", bound.get().getToken());
        assertEquals("a1pk", bound.get().getModel());
        assertEquals("cam01", bound.get().getDeviceName());
        assertEquals(1, received.size());
        JSONObject params = received.get(0).getJSONObject("params");
        assertEquals("HomeWifi", params.getString("ssid"));
        assertEquals("secret-pw", params.getString("passwd"));
        assertTrue(states.contains(ILBindState.BIND_STEP_CONNECT_NET));
    }
}
