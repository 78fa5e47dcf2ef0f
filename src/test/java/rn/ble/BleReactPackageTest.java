/*
 * Builds a ReactInstanceManager over a one-line bundle file with BleReactPackage added, then calls
 * ILBleKitModule methods through the CatalystInstance as the script would. Answers come back
 * either through a PromiseImpl passed as the last argument or as JS calls that getJSCalls records,
 * the event name first and the payload second; tests read the newest call. Bluetooth state, the
 * connect permission and a device at a MAC address are set on the shadows before each call.
 */
package rn.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.veldevan.imihome.TheProgram;
import com.veldevan.link.telvelia.FakeBleDevice;
import com.facebook.react.common.LifecycleState;
import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.rn.core.blekit.module.ILBleKitModule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BleReactPackageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in setUp and used by every test to call native methods and read the recorded JS calls.
     */
    private CatalystInstance instance;

    @Before
    public void setUp() throws Exception {
        // The bundle file lives in a folder the rule deletes after each test.
        File bundle = tmp.newFile("index.android.bundle");
        Files.write(bundle.toPath(), "AppRegistry.registerComponent('imihome_rn')".getBytes());
        ReactInstanceManager manager = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .setJSBundleFile(bundle.getAbsolutePath())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .addPackage(new BleReactPackage())
                .build();
        // The next line reads the current context straight away, so the context must already exist
        // when this call returns.
        manager.createReactContextInBackground();
        instance = manager.getCurrentReactContext().getCatalystInstance();
    }

    /**
     * Reads the result right after the call with no wait, so the method must settle at once; a
     * rejection yields "rejected", and null means neither side fired.
     */
    private Object checkBluetooth() {
        Object[] resolved = new Object[1];
        instance.invokeNativeMethod(ILBleKitModule.MODULE_NAME, "checkBluetoothIsEnabled",
                new PromiseImpl(args -> resolved[0] = args[0], args -> resolved[0] = "rejected"));
        return resolved[0];
    }

    @Test
    public void bluetoothOffAnswersZero() {
        // (on answers 1: DevicePluginPageTest, from the program's start)
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // assertEquals with an Object compares boxed values, so the promise must resolve with an
        // Integer 0, not a long or a string.
        assertEquals(0, checkBluetooth());
    }

    @Test
    public void discoveredDeviceGoesToJsWithEmptyNameAndTextRssi() {
        // The same module instance the bridge dispatches to, so calling it directly records JS
        // calls on instance.
        ILBleKitModule module = instance.getNativeModule(ILBleKitModule.class);
        BLEDeviceItem item = new BLEDeviceItem();
        item.identifier = "AA:BB";
        item.mac = "AA:BB";
        item.rssi = -61;

        // The last argument is sent as the event's scanEnd flag.
        module.bleDevicesDiscovered(item, new Object[]{"AA:BB"}, true);

        List<CatalystInstance.JSCall> calls = instance.getJSCalls();
        // The newest recorded call is the event this discovery produced.
        CatalystInstance.JSCall last = calls.get(calls.size() - 1);
        assertEquals("scanDevicesListener", last.args[0]);
        ReadableMap event = (ReadableMap) last.args[1];
        ReadableMap device = event.getMap("device");
        assertNotNull(device);
        // The item was given no name, so the device map carries an empty string rather than
        // leaving the key out.
        assertEquals("", device.getString("name"));
        // The rssi of -61 reaches the script as the text "-61".
        assertEquals("-61", device.getString("rssi"));
        // The MAC list reaches the script as a JSON array in a string, not as an array value.
        assertEquals("[\"AA:BB\"]", event.getString("devices"));
        assertEquals(true, event.getBoolean("scanEnd"));
    }

    /**
     * Returns {"resolve", value} or {"reject", value}, taking the first argument given to the
     * settled callback.
     */
    private Object[] call(String method, Object... args) {
        AtomicReference<Object[]> settled = new AtomicReference<>();
        // Appends the promise as one extra argument; for example, ("connect", mac, 10, false)
        // becomes mac, 10, false and the promise.
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = new PromiseImpl(a -> settled.set(new Object[]{"resolve", a[0]}), a -> settled.set(new Object[]{"reject", a[0]}));
        instance.invokeNativeMethod(ILBleKitModule.MODULE_NAME, method, all);
        // Polls, because these methods may settle the promise after invokeNativeMethod returns.
        TheProgram.waitUntil("the answer of " + method + " to the script", () -> settled.get() != null);
        return settled.get();
    }

    @Test
    public void connectedDeviceListsItsServicesWithoutAnErrorAndTurnsOnNotify() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String mac = "AA:BB:CC:DD:EE:07";
        String service = "4a6e4000-5e16-459a-9e5b-86f23a314181";
        // Creates a device with this MAC and name before connecting; the object is not kept.
        new FakeBleDevice(mac, "band07", "unused");
        // The connect promise resolves with the MAC it connected to.
        assertEquals(mac, call("connect", mac, 10, false)[1]);

        WritableArray services = Arguments.createArray();
        services.pushString(service);
        // startDiscoverServices takes no promise; its answer arrives as a scanServicesListener JS
        // call.
        instance.invokeNativeMethod(ILBleKitModule.MODULE_NAME, "startDiscoverServices", mac, services);
        // Polls until the newest JS call is the services event, since other events may come first.
        TheProgram.waitUntil("the services of the connected device", () -> {
            List<CatalystInstance.JSCall> calls = instance.getJSCalls();
            return !calls.isEmpty() && "scanServicesListener".equals(calls.get(calls.size() - 1).args[0]);
        });
        List<CatalystInstance.JSCall> calls = instance.getJSCalls();
        ReadableMap event = (ReadableMap) calls.get(calls.size() - 1).args[1];
        // The requested service UUID comes back to the script as a JSON array in a string.
        assertEquals("[\"" + service + "\"]", event.getString("services"));
        assertEquals(false, event.getBoolean("error"));
        // Notify is turned on for a characteristic of the discovered service; the promise must
        // resolve.
        assertEquals("resolve", call("setNotify", mac, service, "4a6e4007-5e16-459a-9e5b-86f23a314181", true)[0]);
    }

    @Test
    public void connectThatTimesOutLeavesTheDeviceDisconnected() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String mac = "AA:BB:CC:DD:EE:08";
        // No device exists at this MAC, and both promise callbacks are null, so the outcome can
        // only be seen through the JS calls.
        instance.invokeNativeMethod(ILBleKitModule.MODULE_NAME, "connect", mac, 5, true, new PromiseImpl(null, null));
        // Moves the main looper's clock by 5 seconds and runs what falls due, enough for this
        // connect to give up.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        List<CatalystInstance.JSCall> calls = instance.getJSCalls();
        assertEquals("disconnectListener", calls.get(calls.size() - 1).args[0]);
        // After the timeout the module reports the device's state as 0, the same state it had
        // before the connect.
        assertEquals(0, call("getDeviceState", mac)[1]);
    }
}
