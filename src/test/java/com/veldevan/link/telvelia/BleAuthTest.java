/*
 * Drives the BLE login, the key hand-over and the Wi-Fi hand-over between the app's auth provider
 * and FakeBleDevice, which plays a camera or a lock through Robolectric's Bluetooth shadows. A
 * MockWebServer on loopback answers the cloud calls. setUp points the net kit at that server and
 * initialises the shared ILWDManager. bind, registerLock and the BleBindAction test each queue the
 * cloud's answers before they start a flow. Results land in AtomicReferences such as token,
 * failure and completed, which waitUntil conditions check again and again. The device advertises
 * only after the app has registered a scan callback. The last three tests drive ILBleConnection
 * directly and list its connect and write outcomes.
 */
package com.veldevan.link.telvelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.iot.bind.BleBindAction;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.TheProgram;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.auth.IAuthProvider;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.link.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.business.IBleWifiConfigHelper;
import com.veldevan.link.telvelia.business.ILBleWifiConfigHelper;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.telvelia.callback.WDWriteListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.veldevan.netkit.ILNetKit;
import com.clj.fastble.exception.BleException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * BLE protocol rules (the BLE login runs from the start in BleLoginTest): a BLE camera (played by
 * FakeBleDevice through Robolectric's Bluetooth shadows) is logged in to with the ECDH handshake
 * that the cloud signs (the maker's API on loopback), then the Wi-Fi goes over the encrypted
 * session (BleBindAction, the BLE-assisted provisioning that the plugin page starts) and the device
 * answers with its bind token. A BLE device's registration carries the cloud's keys to the device
 * and ends with its Wi-Fi state; a refused login or a cloud that will not sign ends the bind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BleAuthTest.App.class)
public class BleAuthTest {
    public static class App extends AApplication {
    }

    /**
     * The DeviceInfo, the ILBlePeripheral and FakeBleDevice all use this one address, so the
     * device that advertises is the one the app is told to bind.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private MockWebServer cloud;
    private Application app;
    /**
     * These are written from the BLE callbacks on whichever thread runs them and read by the
     * waitUntil conditions; AtomicReference makes a written value visible to the test thread.
     */
    private final AtomicReference<String> token = new AtomicReference<>();
    private final AtomicReference<ILBleAuthException> failure = new AtomicReference<>();
    private final AtomicReference<WifiStateAck> wifiState = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new BaseApp(app);
        // The Bluetooth scan and connect permissions are granted, and the shadow adapter is
        // switched on, before any scan can start.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        cloud = new MockWebServer();
        // Port 0 picks a free port; the url handed to the net kit carries that port, so the cloud
        // calls of the code under test reach this server.
        cloud.start(InetAddress.getLoopbackAddress(), 0);
        ILNetKit.getDefault().onInit(app, new ILInitConfig().netConfig(new ILNetConfig().baseUrl(cloud.url("/").toString())));
        // as the nearby scan does before a bind (BleDeviceDiscovery)
        ILWDManager.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        // ILWDManager is one instance shared by every test, so releasing it here pairs with the
        // init in setUp.
        ILWDManager.getInstance().release();
        cloud.shutdown();
    }

    /**
     * Starts a login to the device at MAC, with cloudBody as the cloud's single answer. On success
     * it builds a Wi-Fi helper on the session's crypto, waits for the device to ask for Wi-Fi,
     * stores its WifiStateAck and sends HomeWifi. The method returns once token or failure holds a
     * value.
     */
    private void bind(FakeBleDevice device, String cloudBody) throws Exception {
        cloud.enqueue(new MockResponse().setBody(cloudBody));
        DeviceInfo info = new DeviceInfo();
        info.setAddress(MAC);
        info.setModel("a1pk");
        ILBlePeripheral peripheral = new ILBlePeripheral();
        peripheral.setDevMac(MAC);
        peripheral.setExtData(info);
        WifiInfo wifi = new WifiInfo();
        wifi.ssid = "HomeWifi";
        wifi.passWord = "secret-pw";

        ILWDManager.getInstance().getAuthProvider().loginDevice(app, peripheral, new IAuthStateListener() {
            @Override
            public void onState(int state) {
            }

            @Override
            public void onSuccess(ILBlePeripheral loggedIn, ILBleCrypto crypto) {
                IBleWifiConfigHelper helper = new ILBleWifiConfigHelper();
                helper.init(app, crypto);
                // The message from deviceNeedWifi carries the device's WifiStateAck, and
                // configWifiBleHelper is called only inside it, so the Wi-Fi goes out after the
                // device has asked for it.
                helper.deviceNeedWifi(message -> {
                    wifiState.set((WifiStateAck) message.cbContext);
                    helper.configWifiBleHelper(loggedIn, wifi, new IBleWifiConfigHelper.IBleWifiConfigListener() {
                        @Override
                        public void onFailure(ILBleAuthException e) {
                            failure.set(e);
                        }

                        @Override
                        public void onSuccess(WDReqMessage m) {
                            // The success callback can carry other ack types; only a
                            // NotifyTokenDevACK sets token and so ends the wait.
                            if (m.cbContext instanceof NotifyTokenDevACK) {
                                token.set(((NotifyTokenDevACK) m.cbContext).token);
                            }
                        }
                    });
                });
            }

            @Override
            public void onFailure(ILBleAuthException e) {
                failure.set(e);
            }
        });

        // A one-element array lets the lambda change the flag. The device advertises once, at the
        // first check after the app has a scan callback registered, so the advertisement lands in
        // a running scan.
        boolean[] advertised = {false};
        TheProgram.waitUntil("the end of the login and Wi-Fi hand-over (the bind token or a failure)", () -> {
            if (!advertised[0] && !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty()) {
                device.advertise();
                advertised[0] = true;
            }
            return token.get() != null || failure.get() != null;
        });
    }

    @Test
    public void bleBindActionLogsInSendsTheWifiAndGetsTheBindToken() throws Exception {
        // This is the login's single cloud answer: a hex signature, which the device should
        // receive as the raw bytes checked below.
        cloud.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"cloudSignature\":\"c0ffee\"},\"message\":\"\"}"));
        FakeBleDevice device = new FakeBleDevice(MAC, "cam01", "tok-9");
        WifiInfo wifi = new WifiInfo();
        wifi.ssid = "HomeWifi";
        wifi.passWord = "secret-pw";
        AtomicReference<DeviceInfo> bound = new AtomicReference<>();
        AtomicReference<ILBindError> error = new AtomicReference<>();
        List<ILBindState> states = new CopyOnWriteArrayList<>();
        // BleBindAction gets the Wi-Fi at construction and the camera later through action(). It
        // runs the same scan, login and hand-over that bind() wires up by hand.
        BleBindAction action = new BleBindAction(wifi);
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
        camera.setAddress(MAC);
        camera.setModel("a1pk");
        action.action(camera);

        boolean[] advertised = {false};
        TheProgram.waitUntil("the end of the BLE bind (the bound camera or an error)", () -> {
            if (!advertised[0] && !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty()) {
                device.advertise();
                advertised[0] = true;
            }
            return bound.get() != null || error.get() != null;
        });
        action.stop();

        assertNull(error.get());
        // The camera passed to action() had only an address and a model, so the token and the name
        // on the bound DeviceInfo come from the device's own answers.
        assertEquals("tok-9", bound.get().getToken());
        assertEquals("cam01", bound.get().getDeviceName());
        assertTrue(device.appSecretVerified);
        // ISO-8859-1 maps each char to exactly one byte, so these are the bytes the device
        // received: the cloud's hex c0ffee arrives as 0xc0 0xff 0xee.
        assertArrayEquals(new byte[]{(byte) 0xc0, (byte) 0xff, (byte) 0xee}, device.cloudSignature.getBytes("ISO-8859-1"));
        // The bind reports the connect-net step on its way to success.
        assertTrue(states.contains(ILBindState.BIND_STEP_CONNECT_NET));
        assertEquals("HomeWifi", device.ssid);
        assertEquals("secret-pw", device.password);
        // takeRequest returns the first request the server recorded, which here is the login's
        // call for the cloud signature.
        assertEquals("/api/device_init/ble/tk", cloud.takeRequest().getPath());
    }

    /** Registers the lock, with the cloud's keys answered; the device's last answer lands in completed. */
    private void registerLock(FakeBleDevice device, AtomicReference<Object> completed) {
        // Two cloud answers are queued in order: first the cloud's public key, secret text and
        // signature as hex, then the confirmation. MockWebServer hands them out first in, first
        // out, which matches the lmtk and lmtk/confirm paths checked by the test.
        cloud.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":"
                + "{\"cloudPublicKey\":\"0a0b0c\",\"cloudSecretText\":\"1d1e\",\"cloudSignature\":\"2f\"}}"));
        cloud.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":\"confirmed\"}"));
        DeviceInfo info = new DeviceInfo();
        info.setAddress(MAC);
        info.setModel("a1lock");
        // Unlike in bind(), this peripheral gets a name, the MAC and a signal value, and is handed
        // FakeBleDevice's BluetoothDevice directly.
        ILBlePeripheral peripheral = new ILBlePeripheral("lock01", MAC, -50);
        peripheral.setDevice(device.device);
        peripheral.setExtData(info);

        IAuthProvider provider = ILWDManager.getInstance().getAuthProvider();
        provider.registerDevice(app, peripheral, new IAuthStateListener() {
            @Override
            public void onState(int state) {
            }

            // bindResultAck(true, …) tells the device the bind went through; its callback receives
            // the device's last answer, which completes the registration.
            @Override
            public void onSuccess(ILBlePeripheral bound, ILBleCrypto crypto) {
                // the cloud bind of the device happens here (ILBindCenter); then the device is told
                provider.bindResultAck(true, completed::set);
            }

            @Override
            public void onFailure(ILBleAuthException e) {
                failure.set(e);
            }
        });
    }

    @Test
    public void registrationCarriesTheCloudKeysAndEndsWithTheDeviceWifiState() throws Exception {
        FakeBleDevice device = new FakeBleDevice(MAC, "lock01", "unused");
        AtomicReference<Object> completed = new AtomicReference<>();
        registerLock(device, completed);
        TheProgram.waitUntil("the end of the registration (the device's Wi-Fi state or a failure)",
                () -> completed.get() != null || failure.get() != null);

        assertNull(failure.get());
        // This is the exact order of sub-function codes the app sent to the device; a missing,
        // extra or reordered step fails here.
        assertEquals(java.util.Arrays.asList(0x01, 0x0D, 0x02, 0x0E, 0x05), device.subFunctions);
        assertTrue(device.appSecretVerified);
        // The cloud's three hex strings reach the device as raw bytes, in the order public key,
        // secret text, signature; for example 0a0b0c arrives as 0x0a 0x0b 0x0c.
        assertArrayEquals(new byte[]{0x0a, 0x0b, 0x0c}, device.cloudKeys.get(0));
        assertArrayEquals(new byte[]{0x1d, 0x1e}, device.cloudKeys.get(1));
        assertArrayEquals(new byte[]{0x2f}, device.cloudKeys.get(2));
        // Acknowledging with true shows up at the device as bindResult 0.
        assertEquals(0, device.bindResult);
        assertTrue(completed.get() instanceof WifiStateAck);
        // The device's last answer says it has no Wi-Fi.
        assertFalse(((WifiStateAck) completed.get()).existWifi);
        // The two cloud calls arrive in the order their answers were queued.
        assertEquals("/api/device_init/ble/lmtk", cloud.takeRequest().getPath());
        assertEquals("/api/device_init/ble/lmtk/confirm", cloud.takeRequest().getPath());
    }

    @Test
    public void deviceThatNeverTellsItsWifiStateEndsTheRegistrationWithATimeout() throws Exception {
        FakeBleDevice device = new FakeBleDevice(MAC, "lock01", "unused");
        // The device answers every step except the one the app keeps repeating, so the
        // registration can end only through the app's own timeout.
        device.silentOnWifiState = true;
        registerLock(device, new AtomicReference<>());
        // the app asks again every 2 s while the device stays silent
        TheProgram.waitUntil("the registration to give up waiting for the device's Wi-Fi state", () -> {
            // The 2 s jumps begin only after the first 0x05 request has gone out, so the earlier
            // steps do not run against a racing clock; each jump lets the next repeat fire.
            if (device.subFunctions.contains(0x05)) {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            }
            return failure.get() != null;
        });

        // The timeout reaches the listener with the BLE library's timeout code.
        assertEquals(BleException.ERROR_CODE_TIMEOUT, failure.get().errorCode);
        // Seven 0x05 requests go out before the app gives up; changing the repeat count or the
        // interval changes this number.
        assertEquals(7, Collections.frequency(device.subFunctions, 0x05));
    }

    @Test
    public void loginRefusedByTheDeviceEndsTheBind() throws Exception {
        FakeBleDevice device = new FakeBleDevice(MAC, "cam01", "tok-9");
        device.refuseLogin = true;
        // The cloud still answers with a signature, so the refusal comes from the device alone.
        bind(device, "{\"code\":0,\"result\":{\"cloudSignature\":\"c0ffee\"},\"message\":\"\"}");

        // The listener receives the ready-made login error from BleErrorConst, and assertEquals
        // compares against that constant.
        assertEquals(BleErrorConst.EXC_ACK_LOGIN, failure.get());
        assertNull(token.get());
        // No 0x06 request reached the device, so nothing was sent after the refused login.
        assertFalse(device.subFunctions.contains(0x06));
    }

    @Test
    public void cloudThatWillNotSignStopsBeforeTheDeviceGetsKeys() throws Exception {
        FakeBleDevice device = new FakeBleDevice(MAC, "cam01", "tok-9");
        // A non-zero cloud code with a null result means the cloud will not sign.
        bind(device, "{\"code\":1201,\"result\":null,\"message\":\"device unknown\"}");

        // The failure carries 1004, not the cloud's own 1201, so the app reports the refusal under
        // its own code.
        assertEquals(1004, failure.get().getCloudCode());
        assertNull(token.get());
        // 0x04 never reached the device; the flow stopped before any keys went out.
        assertFalse(device.subFunctions.contains(0x04));
    }

    /** Connects the connection that learns its UUIDs from discovery (ILBleConnection); events lists what it reports. */
    private ILBleConnection connect(String mac, List<String> events) {
        // Each call makes a new connection. Its listener adds one word per outcome to events,
        // which the tests compare in order.
        ILBleConnection connection = new ILBleConnection(app);
        connection.startConnect(new ILBlePeripheral("cam", mac, -50), new IWDConnection.WDConnectListener() {
            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisConnected() {
                events.add("disconnected");
            }
        });
        return connection;
    }

    @Test
    public void discoveryRoutedConnectionReportsEachWrite() {
        List<String> events = new CopyOnWriteArrayList<>();
        WDReqMessage message = new WDReqMessage();
        message.payload = new byte[]{1, 2, 3};
        WDWriteListener writes = new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                events.add("write failed");
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                events.add("written " + current + "/" + total);
            }
        };
        // The instance is not kept; creating it is what prepares a device at MAC to answer the
        // connect.
        new FakeBleDevice(MAC, "cam01", "unused");
        ILBleConnection connection = connect(MAC, events);
        // before the device's services are known the write has nowhere to go
        connection.asyncSendRequest(message, writes);
        // The second send happens after connected, once discovery has supplied the UUIDs; the
        // 3-byte payload goes out as one packet, so it is reported as 1/1.
        TheProgram.waitUntil("the connect to the camera", () -> events.contains("connected"));
        connection.asyncSendRequest(message, writes);
        // Runs the main looper's queued work so that the write callback arrives before the check.
        ShadowLooper.idleMainLooper();

        // The first write is reported failed before connected appears, so it failed at once
        // instead of waiting for the connection.
        assertEquals(Arrays.asList("write failed", "connected", "written 1/1"), events);
    }

    @Test
    public void deviceWithoutTheCameraServiceIsNoConnection() {
        String mac = "AA:BB:CC:DD:EE:02";
        // This device offers only the standard Battery Service (0x180F) and then reports
        // connected; the connection must still fail because the camera's service is missing.
        BluetoothDevice battery = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(battery).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                    UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
            shadowOf(gatt).notifyConnection(mac);
        });
        List<String> events = new CopyOnWriteArrayList<>();
        connect(mac, events);
        // Waits for the first outcome only; the assertion then checks that it was the only one.
        TheProgram.waitUntil("the connect's outcome", () -> !events.isEmpty());

        assertEquals(Collections.singletonList("failed"), events);
    }

    @Test
    public void connectToADeviceThatNeverAnswersFails() {
        List<String> events = new CopyOnWriteArrayList<>();
        // No FakeBleDevice or connection interceptor is set up for this address.
        connect("AA:BB:CC:DD:EE:03", events);
        // the connect gives up after 8 s
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);

        // The connect ends with a single failed event, with no connected or disconnected before
        // it.
        assertEquals(Collections.singletonList("failed"), events);
    }
}
