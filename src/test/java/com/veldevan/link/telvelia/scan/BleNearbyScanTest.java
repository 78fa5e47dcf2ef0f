/*
 * Runs BleDeviceDiscovery against the Robolectric Bluetooth adapter and a MockWebServer that
 * answers the product configuration request. The reply maps product keys to decimal ids. Two fake
 * devices advertise, and only the one whose bytes 2..3 match a known id is reported, with its
 * product key as model. setUp prepares the app, permissions, adapter and base URL before each
 * test. tearDown releases the ILWDManager singleton and shuts the server, so no scan or socket
 * outlives a test.
 */
package com.veldevan.link.telvelia.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.imihome.TheProgram;
import com.veldevan.link.telvelia.FakeBleDevice;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;
import com.veldevan.netkit.ILNetKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Nearby BLE devices: the cloud maps each product to the id its devices advertise (service data
 * under 0xfe95, id in bytes 2..3); a device whose id is known is listed with its product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BleNearbyScanTest.App.class)
public class BleNearbyScanTest {
    public static class App extends AApplication {
    }

    private MockWebServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new BaseApp(app);
        // Both runtime Bluetooth permissions are granted and the adapter switched on, so neither
        // stands between startDiscovery and the scan.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        cloud = new MockWebServer();
        // Port 0 lets the system pick a free loopback port; the network kit's base URL then comes
        // from the server, so every request lands on it.
        cloud.start(InetAddress.getLoopbackAddress(), 0);
        ILNetKit.getDefault().onInit(app, new ILInitConfig().netConfig(new ILNetConfig().baseUrl(cloud.url("/").toString())));
    }

    @After
    public void tearDown() throws Exception {
        ILWDManager.getInstance().release();
        cloud.shutdown();
    }

    @Test
    public void deviceWithAKnownProductIdIsListed() throws Exception {
        // 4660 is 0x1234 and 22136 is 0x5678, so the lock's bytes 0x12, 0x34 match a1lock, while
        // the stranger's 0x7777 (30583) matches no product.
        cloud.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":{\"a1lock\":\"4660\",\"a1cam\":\"22136\"}}"));
        FakeBleDevice lock = new FakeBleDevice("AA:BB:CC:DD:EE:02", "lock", "");
        lock.serviceData = new byte[]{0, 1, 0x12, 0x34};
        FakeBleDevice stranger = new FakeBleDevice("AA:BB:CC:DD:EE:03", "other", "");
        stranger.serviceData = new byte[]{0, 1, 0x77, 0x77};
        List<List<DiscoveryDeviceInfo>> reports = new CopyOnWriteArrayList<>();
        List<ILException> failures = new CopyOnWriteArrayList<>();
        BleDeviceDiscovery discovery = new BleDeviceDiscovery();
        discovery.startDiscovery(10000, new IDeviceDiscovery.IDeviceDiscoveryListener() {
            @Override
            public void onFailed(ILException e) {
                failures.add(e);
            }

            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> devices) {
                assertEquals(ILDiscoveryType.BLE_DEVICE, type);
                reports.add(devices);
            }
        });

        boolean[] advertised = {false};
        // The devices advertise only once a scan callback is registered, so the advertisements
        // reach the scan; the flag keeps later polls from advertising again.
        TheProgram.waitUntil("the nearby scan's report of the advertising devices (or its failure)", () -> {
            if (!advertised[0] && !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty()) {
                stranger.advertise();
                lock.advertise();
                advertised[0] = true;
            }
            return !reports.isEmpty() || !failures.isEmpty();
        });
        discovery.stop();

        // Comparing with an empty list prints the failure's details if one came.
        assertEquals(List.of(), failures);
        assertEquals(1, reports.size());
        assertEquals(1, reports.get(0).size());
        DiscoveryDeviceInfo found = reports.get(0).get(0);
        assertEquals("a1lock", found.getModel());
        assertEquals("AA:BB:CC:DD:EE:02", found.getAddress());
        // takeRequest returns the first request the server received, which must be the product
        // configuration call.
        assertEquals("/api/app/product/bluetoothConf", cloud.takeRequest().getPath());
    }
}
