/*
 * Callback set for BLE events: adapter status, connection status, characteristic value changes,
 * and success or failure of device, service and characteristic discovery.
 */
package com.veldevan.link.telvelia.blemanager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface IBLEListener {
    void bleStatusChanged(int status);

    void bleConnectStatusChanged(int status, int errorCode);

    /**
     * The value arrives as a Base64 string, with the device given by its MAC and the service and
     * characteristic by UUID strings.
     */
    void bluetoothCharacteristicValueChanged(String deviceMac, String serviceUUIDString, String characteristicUUIDString, String valueWithBase64String);

    void bluetoothDeviceDiscovered(BluetoothDevice peripheral);

    void bluetoothDeviceDiscoverFailed(String error);

    void bluetoothSeviceDiscovered(BluetoothDevice deviceMac, List<BluetoothGattService> services);

    void bluetoothSeviceDiscoverFailed(String deviceMac, String error);

    void bluetoothCharacteristicDiscovered(BluetoothDevice deviceMac, BluetoothGattService service, String characteristicUUIDString);

    void bluetoothCharacteristicDiscoverFailed(BluetoothDevice deviceMac, BluetoothGattService service, String error);
}
