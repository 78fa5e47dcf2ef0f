/*
 * Wraps Android's BLE API behind string device ids (MAC addresses) and string UUIDs. Scan results
 * fill scannedDevices and bluetoothDevices. bleConnect reuses a cached BluetoothDevice or asks the
 * adapter for one, then keeps the BluetoothGatt in gatts and the connection state in states.
 * Discovery, read, write and notify all resolve their target through gatts, so they need a
 * connected device whose services are discovered. GATT callbacks arrive off the main thread and
 * are reposted to the main handler, where the maps are updated. Waiting write callbacks are keyed
 * by device, service and characteristic so the matching write result finds them.
 */
package com.veldevan.link.telvelia.blemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙管理：扫描、连接、服务/特征/描述发现、读写和通知，结果经 OnBLEListener 回调（主线程）。
 * 设备以 MAC 地址为标识；特征值和描述值在接口上以 Base64 字符串传递。
 */
@SuppressWarnings("MissingPermission")
public class BLEManager {
    /**
     * Negative codes are this class's own, used in onError and ILException; scan failures instead
     * pass the platform's positive scan error code.
     */
    public static final int ERROR_BLE_DISABLED = -1;
    public static final int ERROR_NOT_CONNECTED = -2;
    public static final int ERROR_NOT_FOUND = -3;
    public static final int ERROR_GATT = -4;

    /**
     * 连接成功回调
     */
    public interface IConnectCallback {
        void connectSuccess(String deviceIdentifier);
    }

    /**
     * Built once from the first caller's context; contexts passed later are ignored.
     */
    private static BLEManager instance;

    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected OnBLEListener listener;
    /**
     * LinkedHashMap keeps the order of first sighting, since putting an existing key does not move
     * it; the last entry is therefore the newest device found.
     */
    protected final Map<String, BLEDeviceItem> scannedDevices = new LinkedHashMap<>();
    /**
     * Not cleared between scans, so bleConnect can reuse a device object found by an earlier scan.
     */
    protected final Map<String, BluetoothDevice> bluetoothDevices = new HashMap<>();
    protected final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Values are BluetoothProfile states; a missing entry reads as disconnected.
     */
    protected final Map<String, Integer> states = new HashMap<>();
    /**
     * One waiting callback per device/service/characteristic key; a second write to the same
     * characteristic replaces the first callback while it waits.
     */
    private final Map<String, ILCallback<Boolean>> pendingWrites = new HashMap<>();
    private final Map<String, ILCallback<String>> pendingDescriptorWrites = new HashMap<>();
    private ScanCallback scanCallback;
    private Runnable scanTimeout;

    protected BLEManager(Context context) {
        // The application context is kept so the singleton does not hold an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BLEManager getInstance(Context context) {
        if (instance == null) {
            instance = new BLEManager(context);
        }
        return instance;
    }

    /**
     * Looked up on every call, so turning Bluetooth off is seen at once.
     */
    protected BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isOpen() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public BLEManager setOnBLEListener(OnBLEListener listener) {
        this.listener = listener;
        return this;
    }

    protected void post(Runnable r) {
        handler.post(r);
    }

    /**
     * The listener is read once before posting, so changing the listener afterwards does not
     * redirect this error.
     */
    private void error(int code, String message) {
        OnBLEListener l = listener;
        if (l != null) {
            post(() -> l.onError(code, message));
        }
    }

    // ---------------------------------------------------------------- scan

    /**
     * 扫描 duration 毫秒；每发现一台新设备回调一次，结束时再以 isStopDiscover=true 回调一次。
     */
    public void scanBle(long duration) {
        scanBle(duration, null);
    }

    /**
     * A new scan first stops any running one and clears the previous results, so each scan reports
     * only what it found itself.
     */
    protected void scanBle(long duration, List<ScanFilter> filters) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            error(ERROR_BLE_DISABLED, "bluetooth is not enabled");
            return;
        }
        stopScan();
        scannedDevices.clear();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                String mac = device.getAddress();
                bluetoothDevices.put(mac, device);
                // Only the first sighting of a MAC is reported; later sightings quietly update the
                // stored item, such as its rssi.
                boolean isNew = !scannedDevices.containsKey(mac);
                BLEDeviceItem item = new BLEDeviceItem();
                item.identifier = mac;
                item.mac = mac;
                item.name = device.getName();
                item.rssi = result.getRssi();
                item.serviceData = result.getScanRecord() == null ? null : result.getScanRecord().getServiceData();
                scannedDevices.put(mac, item);
                OnBLEListener l = listener;
                if (isNew && l != null) {
                    // The snapshot is taken now, so the callback gets the devices known at the
                    // moment this one was found.
                    Object[] all = scannedDevices.values().toArray();
                    post(() -> l.bleDevicesDiscovered(item, all, false));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                error(errorCode, "scan failed " + errorCode);
            }
        };
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // A null filter list becomes an empty list, which makes the scanner report every device.
        scanner.startScan(filters == null ? new ArrayList<>() : filters, new ScanSettings.Builder().build(), scanCallback);
        // Captured so the timeout acts only while this scan is still the current one.
        final ScanCallback thisScan = scanCallback;
        scanTimeout = () -> {
            if (scanCallback != thisScan) {
                return;
            }
            stopScan();
            OnBLEListener l = listener;
            if (l != null) {
                List<BLEDeviceItem> items = new ArrayList<>(scannedDevices.values());
                BLEDeviceItem last = items.isEmpty() ? new BLEDeviceItem() : items.get(items.size() - 1);
                // Runs on the handler directly rather than through post. When nothing was found,
                // it gets an empty BLEDeviceItem and an empty array.
                l.bleDevicesDiscovered(last, items.toArray(), true);
            }
        };
        handler.postDelayed(scanTimeout, duration);
    }

    public void stopScan() {
        // Each step checks for null, so this can be called when no scan is running.
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        BluetoothAdapter adapter = adapter();
        if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
    }

    // ---------------------------------------------------------------- connection

    /**
     * timeout: seconds to wait for the connection; autoCancel: disconnect when the time is up.
     */
    public void bleConnect(String deviceId, int timeout, boolean autoCancel, IConnectCallback callback) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            error(ERROR_BLE_DISABLED, "bluetooth is not enabled");
            return;
        }
        // The scanned device is preferred; otherwise the adapter builds one from the MAC, and
        // getRemoteDevice throws IllegalArgumentException for an invalid address.
        BluetoothDevice device = bluetoothDevices.get(deviceId);
        if (device == null) {
            device = adapter.getRemoteDevice(deviceId);
        }
        // Closing the old gatt stops its callbacks, so a stale connection cannot report into the
        // new attempt.
        BluetoothGatt old = gatts.remove(deviceId);
        if (old != null) {
            old.close();
        }
        // Set before connecting, so getDeviceState reports connecting at once.
        states.put(deviceId, BluetoothProfile.STATE_CONNECTING);
        // Fires after timeout seconds, so 10 gives 10000 ms. It does nothing when autoCancel is
        // false or the device is connected; otherwise it ends the attempt and reports disconnected
        // with GATT_FAILURE.
        final Runnable connectTimeout = () -> {
            Integer state = states.get(deviceId);
            if (autoCancel && (state == null || state != BluetoothProfile.STATE_CONNECTED)) {
                disConnect(deviceId);
                BluetoothGatt pending = gatts.remove(deviceId);
                if (pending != null) {
                    pending.close();
                }
                states.put(deviceId, BluetoothProfile.STATE_DISCONNECTED);
                notifyConnectState(deviceId, BluetoothProfile.STATE_DISCONNECTED, BluetoothGatt.GATT_FAILURE);
            }
        };
        // Removed on both connected and disconnected state changes, so only an attempt that hangs
        // reaches it.
        handler.postDelayed(connectTimeout, timeout * 1000L);
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE on
        // dual-mode devices.
        BluetoothGatt gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                // Reposted so that states and gatts are only changed on the main thread.
                post(() -> {
                    states.put(deviceId, newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        handler.removeCallbacks(connectTimeout);
                        // The callback is called without a null check, so bleConnect needs a
                        // non-null IConnectCallback. Service discovery starts on every connect,
                        // and onGattServicesDiscovered follows.
                        callback.connectSuccess(deviceId);
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        handler.removeCallbacks(connectTimeout);
                        // On disconnect, the gatt is dropped and closed, so reconnecting needs a
                        // new bleConnect.
                        gatts.remove(deviceId);
                        g.close();
                    }
                    notifyConnectState(deviceId, newState, status);
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                post(() -> onGattServicesDiscovered(deviceId, g, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                // Encoded before posting, so the reported value is the one that arrived with this
                // callback.
                String value = encode(ch.getValue());
                post(() -> notifyValue(deviceId, ch, value, status == BluetoothGatt.GATT_SUCCESS ? null : "read failed " + status));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
                String value = encode(ch.getValue());
                post(() -> notifyValue(deviceId, ch, value, null));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                post(() -> {
                    // The waiting callback is removed; write results that have no waiting callback
                    // are ignored here.
                    ILCallback<Boolean> cb = pendingWrites.remove(key(deviceId, ch));
                    if (cb == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onSuccess(true);
                    } else {
                        cb.onFailed(new ILException(ERROR_GATT, "write failed " + status));
                    }
                });
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                String value = encode(d.getValue());
                post(() -> {
                    BluetoothGattCharacteristic ch = d.getCharacteristic();
                    String error = status == BluetoothGatt.GATT_SUCCESS ? null : "write descriptor failed " + status;
                    // The descriptor key is the characteristic key plus the descriptor UUID.
                    // Writes from setNotify have no waiting callback but still reach the listener.
                    ILCallback<String> cb = pendingDescriptorWrites.remove(key(deviceId, ch) + "/" + d.getUuid());
                    if (cb != null) {
                        if (error == null) {
                            cb.onSuccess(value);
                        } else {
                            cb.onFailed(new ILException(ERROR_GATT, error));
                        }
                    }
                    OnBLEListener l = listener;
                    if (l != null) {
                        l.bleDescriptorValueChanged(deviceId, ch.getService().getUuid().toString(), ch.getUuid().toString(),
                                d.getUuid().toString(), value, error);
                    }
                });
            }
        }, BluetoothDevice.TRANSPORT_LE);
        // connectGatt can return null. Then nothing is stored, and the state stays connecting
        // until the timeout clears it, which happens only when autoCancel is set.
        if (gatt != null) {
            gatts.put(deviceId, gatt);
        }
    }

    protected void notifyConnectState(String deviceId, int state, int status) {
        OnBLEListener l = listener;
        if (l != null) {
            // The listener receives status before state, the reverse of onConnectionStateChange.
            l.bleConnectStatusChanged(deviceId, status, state);
        }
    }

    /**
     * Called on the main thread once the services of a connected device are known.
     */
    protected void onGattServicesDiscovered(String deviceId, BluetoothGatt gatt, int status) {
    }

    private void notifyValue(String deviceId, BluetoothGattCharacteristic ch, String value, String error) {
        OnBLEListener l = listener;
        if (l != null) {
            l.bleCharacteristicValueChanged(deviceId, ch.getService().getUuid().toString(), ch.getUuid().toString(), value, error);
        }
    }

    /**
     * Only asks for a disconnect; the gatt is removed and closed when the disconnected state
     * arrives.
     */
    public void disConnect(String deviceId) {
        BluetoothGatt gatt = gatts.get(deviceId);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * BluetoothProfile state of the device: 0 disconnected, 1 connecting, 2 connected.
     */
    public int getDeviceState(String deviceId) {
        // Example: an id never connected has no entry and gives 0.
        Integer state = states.get(deviceId);
        return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
    }

    // ---------------------------------------------------------------- discovery

    private List<BluetoothGattService> services(String deviceId) {
        BluetoothGatt gatt = gatts.get(deviceId);
        return gatt == null ? new ArrayList<>() : gatt.getServices();
    }

    /**
     * A null or empty list matches everything. Comparison ignores case, so an upper-case UUID
     * string matches the lower-case form from UUID.toString.
     */
    private static boolean wanted(List<String> wanted, UUID uuid) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        for (String w : wanted) {
            if (w != null && w.equalsIgnoreCase(uuid.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the services the gatt already knows; it starts no new discovery, so it returns nothing
     * useful before onServicesDiscovered. The success flag is whether anything matched.
     */
    public void startDiscoverServices(String deviceId, List<String> serviceUuids) {
        List<String> found = new ArrayList<>();
        for (BluetoothGattService service : services(deviceId)) {
            if (wanted(serviceUuids, service.getUuid())) {
                found.add(service.getUuid().toString());
            }
        }
        OnBLEListener l = listener;
        if (l != null) {
            post(() -> l.bleServicesDiscovered(deviceId, found.toArray(), !found.isEmpty()));
        }
    }

    public void startDiscoverCharacteristics(String deviceId, String serviceUuid, List<String> characteristicUuids) {
        List<String> found = new ArrayList<>();
        BluetoothGattService service = service(deviceId, serviceUuid);
        if (service != null) {
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                if (wanted(characteristicUuids, ch.getUuid())) {
                    found.add(ch.getUuid().toString());
                }
            }
        }
        OnBLEListener l = listener;
        if (l != null) {
            post(() -> l.bleCharacteristicDiscovered(deviceId, serviceUuid, found.toArray(), !found.isEmpty()));
        }
    }

    public void startDiscoverDescriptor(String deviceId, String serviceUuid, String characteristicUuid) {
        List<String> found = new ArrayList<>();
        BluetoothGattCharacteristic ch = characteristic(deviceId, serviceUuid, characteristicUuid);
        if (ch != null) {
            for (BluetoothGattDescriptor d : ch.getDescriptors()) {
                found.add(d.getUuid().toString());
            }
        }
        OnBLEListener l = listener;
        if (l != null) {
            post(() -> l.bleDescriptorsDiscovered(deviceId, serviceUuid, characteristicUuid, found.toArray(), !found.isEmpty()));
        }
    }

    private BluetoothGattService service(String deviceId, String serviceUuid) {
        BluetoothGatt gatt = gatts.get(deviceId);
        if (gatt == null || serviceUuid == null) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException on a malformed string, and that
        // exception reaches the caller.
        return gatt.getService(UUID.fromString(serviceUuid));
    }

    protected BluetoothGattCharacteristic characteristic(String deviceId, String serviceUuid, String characteristicUuid) {
        BluetoothGattService service = service(deviceId, serviceUuid);
        if (service == null || characteristicUuid == null) {
            return null;
        }
        return service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    // ---------------------------------------------------------------- read, write, notify

    public void bleRead(String deviceId, String serviceUuid, String characteristicUuid) {
        BluetoothGattCharacteristic ch = characteristic(deviceId, serviceUuid, characteristicUuid);
        // When ch is found, its gatt exists too. A started read reports later, through
        // onCharacteristicRead, as bleCharacteristicValueChanged.
        if (ch == null || !gatts.get(deviceId).readCharacteristic(ch)) {
            OnBLEListener l = listener;
            if (l != null) {
                post(() -> l.bleCharacteristicValueChanged(deviceId, serviceUuid, characteristicUuid, null, "read failed"));
            }
        }
    }

    /**
     * value is Base64.
     */
    public void bleWrite(String deviceId, String serviceUuid, String characteristicUuid, String value, ILCallback<Boolean> callback) {
        byte[] bytes = decodeBase64(value, callback);
        if (bytes == null) {
            return;
        }
        bleWrite(deviceId, serviceUuid, characteristicUuid, bytes, callback);
    }

    /**
     * The bytes of a Base64 value, or null once the callback is told that it is not Base64.
     */
    private static byte[] decodeBase64(String value, ILCallback<?> callback) {
        try {
            // NO_WRAP matches encode, so values read from the device can be written back
            // unchanged.
            return Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            callback.onFailed(new ILException(ERROR_GATT, "value is not Base64"));
            return null;
        }
    }

    public void bleWrite(String deviceId, String serviceUuid, String characteristicUuid, byte[] value, ILCallback<Boolean> callback) {
        BluetoothGattCharacteristic ch = characteristic(deviceId, serviceUuid, characteristicUuid);
        if (ch == null) {
            callback.onFailed(new ILException(ERROR_NOT_FOUND, "characteristic not found or device not connected"));
            return;
        }
        // Registered before the write so a quick onCharacteristicWrite can find it; if the write
        // cannot start, the earlier waiting callback is put back.
        ILCallback<Boolean> previous = pendingWrites.put(key(deviceId, ch), callback);
        // writeCharacteristic sends the value stored on the characteristic, so setValue must come
        // first.
        ch.setValue(value);
        if (!gatts.get(deviceId).writeCharacteristic(ch)) {
            if (previous != null) {
                pendingWrites.put(key(deviceId, ch), previous);
            } else {
                pendingWrites.remove(key(deviceId, ch));
            }
            callback.onFailed(new ILException(ERROR_GATT, "write failed"));
        }
    }

    public void writeDescriptor(String deviceId, String serviceUuid, String characteristicUuid, String descriptorUuid,
                                String value, ILCallback<String> callback) {
        BluetoothGattCharacteristic ch = characteristic(deviceId, serviceUuid, characteristicUuid);
        BluetoothGattDescriptor d = ch == null || descriptorUuid == null ? null : ch.getDescriptor(UUID.fromString(descriptorUuid));
        if (d == null) {
            callback.onFailed(new ILException(ERROR_NOT_FOUND, "descriptor not found or device not connected"));
            return;
        }
        byte[] bytes = decodeBase64(value, callback);
        if (bytes == null) {
            return;
        }
        // Registered before writing for the same reason as in bleWrite.
        pendingDescriptorWrites.put(key(deviceId, ch) + "/" + d.getUuid(), callback);
        d.setValue(bytes);
        if (!gatts.get(deviceId).writeDescriptor(d)) {
            pendingDescriptorWrites.remove(key(deviceId, ch) + "/" + d.getUuid());
            callback.onFailed(new ILException(ERROR_GATT, "write descriptor failed"));
        }
    }

    /**
     * The descriptor that setNotify writes the enable or disable value into.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public void setNotify(String deviceId, String serviceUuid, String characteristicUuid, boolean enable) {
        BluetoothGattCharacteristic ch = characteristic(deviceId, serviceUuid, characteristicUuid);
        BluetoothGatt gatt = gatts.get(deviceId);
        // setCharacteristicNotification only changes local delivery; the descriptor write below
        // asks the device itself. A failure here goes to onError.
        if (ch == null || !gatt.setCharacteristicNotification(ch, enable)) {
            error(ERROR_NOT_FOUND, "notify not available on " + characteristicUuid);
            return;
        }
        BluetoothGattDescriptor d = ch.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // The result comes back in onDescriptorWrite with no waiting callback, so only the
            // listener hears it.
            gatt.writeDescriptor(d);
        }
    }

    /**
     * Builds keys of the form deviceId/serviceUuid/characteristicUuid, shared by write requests
     * and their results.
     */
    private static String key(String deviceId, BluetoothGattCharacteristic ch) {
        return deviceId + "/" + ch.getService().getUuid() + "/" + ch.getUuid();
    }

    protected static String encode(byte[] value) {
        // NO_WRAP gives a single line with no trailing newline; a null value stays null.
        return value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /**
     * Stops the scan and closes every connection.
     */
    public void release() {
        // Closing each gatt stops its callbacks, so no disconnect events reach the listener for
        // these; the listener and the cached devices are kept.
        stopScan();
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.disconnect();
            gatt.close();
        }
        gatts.clear();
        states.clear();
        pendingWrites.clear();
        pendingDescriptorWrites.clear();
    }
}
