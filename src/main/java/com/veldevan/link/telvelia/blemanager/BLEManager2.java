/*
 * Extends BLEManager with one process-wide instance and a second listener for the bind flow. When
 * the base class reports that service discovery has finished, the GATT tree is flattened into
 * three lists of UUID strings. These lists are handed to OnBLEDiscoveredListener together with the
 * scanned device record. The BLE listener setter is overridden only so that it returns
 * BLEManager2, which lets setup calls be chained.
 */
package com.veldevan.link.telvelia.blemanager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.content.Context;

import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * BLEManager for the bind flow: scans with ScanFilters, and after a connection reports every
 * service, characteristic and descriptor of the device at once to OnBLEDiscoveredListener.
 */
public class BLEManager2 extends BLEManager {
    private static BLEManager2 instance;

    private OnBLEDiscoveredListener discoveredListener;

    private BLEManager2(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context and return the first instance.
     */
    public static synchronized BLEManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new BLEManager2(context);
        }
        return instance;
    }

    @Override
    public BLEManager2 setOnBLEListener(OnBLEListener listener) {
        super.setOnBLEListener(listener);
        return this;
    }

    public void setOnBLEDiscoveredListener(OnBLEDiscoveredListener listener) {
        this.discoveredListener = listener;
    }

    @Override
    public void scanBle(long timeoutMillis, List<ScanFilter> filters) {
        super.scanBle(timeoutMillis, filters);
    }

    @Override
    protected void onGattServicesDiscovered(String deviceId, BluetoothGatt gatt, int status) {
        // Read once into a local so that a listener cleared between the null check and the call
        // cannot cause a null dereference. Nothing is reported when discovery did not succeed.
        OnBLEDiscoveredListener l = discoveredListener;
        if (l == null || status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        // The three lists are flat: a characteristic or descriptor does not record its parent. A
        // UUID that appears under two parents is listed twice.
        List<String> serviceList = new ArrayList<>();
        List<String> charList = new ArrayList<>();
        List<String> descList = new ArrayList<>();
        for (BluetoothGattService service : gatt.getServices()) {
            serviceList.add(service.getUuid().toString());
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                charList.add(ch.getUuid().toString());
                for (BluetoothGattDescriptor d : ch.getDescriptors()) {
                    descList.add(d.getUuid().toString());
                }
            }
        }
        // A device missing from the scan map gets a fresh record, with both identifier and mac set
        // to deviceId.
        BLEDeviceItem item = scannedDevices.get(deviceId);
        if (item == null) {
            item = new BLEDeviceItem();
            item.identifier = deviceId;
            item.mac = deviceId;
            item.name = gatt.getDevice().getName();
        }
        // The last argument is true whenever the base class does not report the device as
        // STATE_CONNECTED.
        l.onDiscovered(item, serviceList, charList, descList, getDeviceState(deviceId) != BluetoothProfile.STATE_CONNECTED);
    }
}
