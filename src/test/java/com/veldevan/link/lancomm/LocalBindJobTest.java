package com.veldevan.link.lancomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.bind.LocalDiscoveryBindAction;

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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 11, local bind: the app broadcasts its bind request on the LAN (port 50134); the camera
 * (a socket on loopback) answers by announcing itself with its bind token, and the app takes the
 * announcement of the model it is binding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalBindJobTest.App.class)
public class LocalBindJobTest {
    public static class App extends AApplication {
    }

    private final String defaultBroadcast = LanCommManager.broadcastAddress;
    private DatagramSocket device;

    @Before
    public void setUp() throws Exception {
        new BaseApp(RuntimeEnvironment.getApplication());
        LanCommManager.broadcastAddress = "127.0.0.1";
        device = new DatagramSocket(null);
        device.setReuseAddress(true);
        device.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 50134));
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            LocalDeviceMgr.notifyPort = probe.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        device.close();
        LanCommManager.broadcastAddress = defaultBroadcast;
    }

    @Test
    public void broadcastRequestIsAnsweredWithTheToken() throws Exception {
        List<JSONObject> requests = new CopyOnWriteArrayList<>();
        Thread camera = new Thread(() -> {
            try {
                byte[] buf = new byte[512];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                device.receive(p);
                requests.add(new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)));
                for (String[] who : new String[][]{{"b2other", "x1", "tok-other"}, {"a1pk", "cam01", "tok-lan"}}) {
                    byte[] notify = new JSONObject().put("method", "device.info.notify").put("params", new JSONObject()
                            .put("productKey", who[0]).put("deviceName", who[1]).put("token", who[2]))
                            .toString().getBytes(StandardCharsets.UTF_8);
                    device.send(new DatagramPacket(notify, notify.length, InetAddress.getLoopbackAddress(), LocalDeviceMgr.notifyPort));
                }
            } catch (Exception ignored) {
            }
        });
        camera.start();

        AtomicReference<DeviceInfo> bound = new AtomicReference<>();
        AtomicReference<ILBindError> error = new AtomicReference<>();
        LocalDiscoveryBindAction action = new LocalDiscoveryBindAction();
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
            }

            @Override
            public void onBindError(ILBindError e) {
                error.set(e);
            }

            @Override
            public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback listener) {
            }
        });
        DeviceInfo wanted = new DeviceInfo();
        wanted.setModel("a1pk");
        action.action(wanted);

        long end = System.currentTimeMillis() + 10000;
        while (bound.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        action.stop();

        assertNull(error.get());
        assertEquals("031201", requests.get(0).getString("hid"));
        assertEquals("tok-lan", bound.get().getToken());
        assertEquals("cam01", bound.get().getDeviceName());
    }
}
