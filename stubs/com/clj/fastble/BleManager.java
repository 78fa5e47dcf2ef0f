// Stand-in for the FastBle library's BleManager (com.clj.fastble): scan, connect, notify and write
// over android.bluetooth (BluetoothLeScanner and BluetoothGatt), which Robolectric shadows.
package com.clj.fastble;

import android.app.Activity;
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
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    public static final int DEFAULT_WRITE_DATA_SPLIT_COUNT = 20;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface Logger {
        void log(int level, String tag, String msg);
    }

    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Context context;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private boolean logEnabled;
    private Logger logger;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    /**
     * Set by setOperateTimeout but never read, so notify and write never time out here, unlike
     * FastBle, which fails them after this many milliseconds.
     */
    private int operateTimeout = 5000;
    private ScanCallback activeScan;
    private Runnable scanTimeout;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Takes the application's Bluetooth adapter; returns 0 when Bluetooth LE is present, -1 otherwise. */
    public int init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager == null ? null : manager.getAdapter();
        }
        return adapter == null ? -1 : 0;
    }

    public boolean isInit() {
        return context != null;
    }

    public BleManager enableLog(boolean enable) {
        this.logEnabled = enable;
        return this;
    }

    public BleManager setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        this.reConnectCount = Math.max(0, count);
        this.reConnectInterval = Math.max(0, interval);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        this.connectOverTime = time <= 0 ? 100 : time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        this.operateTimeout = timeout;
        return this;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("MissingPermission")
    public void enableBluetooth() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void startBleSettingPage(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRule = config;
    }

    private void log(String msg) {
        if (logEnabled && logger != null) {
            logger.log(4, "FastBle", msg);
        }
    }

    // ---------------------------------------------------------------- scan

    @SuppressWarnings("MissingPermission")
    public void scan(final BleScanCallback callback) {
        if (!isInit()) {
            callback.onScanStarted(false, -317);
            return;
        }
        if (!isBlueEnable()) {
            callback.onScanStarted(false, -318);
            return;
        }
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false, -318);
            return;
        }
        cancelScan();
        final BleScanRuleConfig rule = scanRule;
        final List<BleDevice> found = new ArrayList<>();
        List<ScanFilter> filters = new ArrayList<>();
        if (rule.getServiceUuids() != null) {
            for (UUID uuid : rule.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        activeScan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                if (rule.getDeviceMac() != null && !rule.getDeviceMac().equalsIgnoreCase(device.getAddress())) {
                    return;
                }
                if (!matchesService(rule, result)) {
                    return;
                }
                BleDevice bleDevice = new BleDevice(device, result.getRssi(), result.getScanRecord(), result.getTimestampNanos());
                callback.onLeScan(bleDevice);
                for (BleDevice d : found) {
                    if (d.getMac().equals(bleDevice.getMac())) {
                        return;
                    }
                }
                found.add(bleDevice);
                log("scan found " + bleDevice);
                callback.onScanning(bleDevice);
            }

            @Override
            public void onScanFailed(int errorCode) {
                stopScanInternal();
                callback.onScanStarted(false, errorCode);
            }
        };
        final ScanCallback thisScan = activeScan;
        scanner.startScan(filters, new ScanSettings.Builder().build(), activeScan);
        callback.onScanStarted(true, 0);
        scanTimeout = () -> {
            if (activeScan == thisScan) {
                stopScanInternal();
                callback.onScanFinished(found);
            }
        };
        if (rule.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, rule.getScanTimeOut());
        }
    }

    private static boolean matchesService(BleScanRuleConfig rule, ScanResult result) {
        if (rule.getServiceUuids() == null || rule.getServiceUuids().length == 0) {
            return true;
        }
        if (result.getScanRecord() == null || result.getScanRecord().getServiceUuids() == null) {
            return false;
        }
        for (UUID uuid : rule.getServiceUuids()) {
            if (result.getScanRecord().getServiceUuids().contains(new ParcelUuid(uuid))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("MissingPermission")
    private void stopScanInternal() {
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        if (activeScan != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(activeScan);
        }
        activeScan = null;
    }

    public void cancelScan() {
        stopScanInternal();
    }

    // ---------------------------------------------------------------- connection

    private final class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        int retriesLeft;
        Runnable timeout;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final List<byte[]> pendingPackets = new ArrayList<>();
        BleWriteCallback writeCallback;
        BluetoothGattCharacteristic writeCharacteristic;
        int writeTotal;

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
            this.retriesLeft = reConnectCount;
        }

        @SuppressWarnings("MissingPermission")
        void open() {
            timeout = () -> fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            handler.postDelayed(timeout, connectOverTime);
            gatt = bleDevice.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "connectGatt returned null"));
            }
        }

        @SuppressWarnings("MissingPermission")
        void fail(BleException e) {
            handler.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            if (retriesLeft > 0) {
                retriesLeft--;
                handler.postDelayed(this::open, reConnectInterval);
                return;
            }
            connections.remove(bleDevice.getMac());
            callback.onConnectFail(bleDevice, e);
        }

        @SuppressWarnings("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "discoverServices failed"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        connected = false;
                        connections.remove(bleDevice.getMac());
                        g.close();
                        callback.onDisConnected(activeDisconnect, bleDevice, g, status);
                    } else if (!activeDisconnect) {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                handler.removeCallbacks(timeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    callback.onConnectSuccess(bleDevice, g, status);
                } else {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "service discovery status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            final BleNotifyCallback cb = notifyCallbacks.get(characteristic.getUuid());
            if (cb != null && value != null) {
                handler.post(() -> cb.onCharacteristicChanged(value.clone()));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                BleWriteCallback cb = writeCallback;
                if (cb == null || pendingPackets.isEmpty()) {
                    return;
                }
                byte[] sent = pendingPackets.remove(0);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    pendingPackets.clear();
                    writeCallback = null;
                    cb.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write status " + status));
                    return;
                }
                cb.onWriteSuccess(writeTotal - pendingPackets.size(), writeTotal, sent);
                if (!pendingPackets.isEmpty()) {
                    writeNext();
                } else {
                    writeCallback = null;
                }
            });
        }

        @SuppressWarnings("MissingPermission")
        void writeNext() {
            writeCharacteristic.setValue(pendingPackets.get(0));
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                BleWriteCallback cb = writeCallback;
                pendingPackets.clear();
                writeCallback = null;
                cb.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
            }
        }
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        if (bleDevice == null || bleDevice.getDevice() == null) {
            throw new IllegalArgumentException("Not Found Device Exception Occurred!");
        }
        if (!isBlueEnable()) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
            return;
        }
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null && old.gatt != null) {
            old.activeDisconnect = true;
            old.gatt.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        callback.onStartConnect();
        connection.open();
    }

    public boolean isConnected(BleDevice bleDevice) {
        if (bleDevice == null) {
            return false;
        }
        Connection c = connections.get(bleDevice.getMac());
        return c != null && c.connected;
    }

    @SuppressWarnings("MissingPermission")
    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        Connection c = connections.get(bleDevice.getMac());
        if (c != null && c.gatt != null) {
            c.activeDisconnect = true;
            handler.removeCallbacks(c.timeout);
            c.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(connections.values())) {
            disconnect(c.bleDevice);
        }
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
        connections.clear();
    }

    private BluetoothGattCharacteristic characteristic(Connection c, String serviceUuid, String characteristicUuid) {
        if (c == null || !c.connected) {
            return null;
        }
        BluetoothGattService service = c.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    @SuppressWarnings("MissingPermission")
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, notifyUuid);
        if (ch == null) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect or characteristic not support notify!"));
            return;
        }
        if (!c.gatt.setCharacteristicNotification(ch, true)) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt setCharacteristicNotification fail"));
            return;
        }
        // Success is posted once the descriptor write has been started, whatever writeDescriptor
        // returns, whereas FastBle waits for onDescriptorWrite before calling onNotifySuccess.
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            c.gatt.writeDescriptor(descriptor);
        }
        c.notifyCallbacks.put(ch.getUuid(), callback);
        handler.post(callback::onNotifySuccess);
    }

    @SuppressWarnings("MissingPermission")
    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String notifyUuid) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, notifyUuid);
        if (ch == null) {
            return false;
        }
        // Only the local notification flag is cleared, and no disabling value is written to the
        // client configuration descriptor as FastBle does.
        c.notifyCallbacks.remove(ch.getUuid());
        return c.gatt.setCharacteristicNotification(ch, false);
    }

    /**
     * Splits data into packets (crypto.maxLen() bytes each when crypto is given, else 20), encrypts
     * each packet with crypto, and writes them one after another, each after the last one's ack.
     */
    public void write(BleDevice bleDevice, IMsgCrypto crypto, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, writeUuid);
        if (ch == null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect or characteristic not support write!"));
            return;
        }
        if (data == null || data.length == 0) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "the data to be written is empty"));
            return;
        }
        if (c.writeCallback != null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "another write is in progress"));
            return;
        }
        int split = crypto != null ? crypto.maxLen() : DEFAULT_WRITE_DATA_SPLIT_COUNT;
        List<byte[]> packets = new ArrayList<>();
        try {
            for (int off = 0; off < data.length; off += split) {
                byte[] part = new byte[Math.min(split, data.length - off)];
                System.arraycopy(data, off, part, 0, part.length);
                packets.add(crypto != null ? crypto.bleEncryptText(part) : part);
            }
        } catch (Exception e) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "encrypt failed: " + e));
            return;
        }
        c.pendingPackets.clear();
        c.pendingPackets.addAll(packets);
        c.writeTotal = packets.size();
        c.writeCallback = callback;
        c.writeCharacteristic = ch;
        c.writeNext();
    }
}
