/*
 * A set of callbacks for Bluetooth Low Energy work: adapter state, connection state, device
 * scanning, service and characteristic discovery, and values received from a characteristic. Most
 * discovery steps have a matching failure callback that carries a message string.
 */
package com.veldevan.independent.blemanager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface IBLEListener {

    /**
     * 蓝牙状态回调
     */
    void bleStatusChanged(int status);

    /**
     * 蓝牙连接状态回调
     */
    void bleConnectStatusChanged(int status, int errorCode);

    /**
     * 扫描到设备 回调
     */
    void bluetoothDeviceDiscovered(BluetoothDevice device);

    void bluetoothDeviceDiscoverFailed(String message);

    /**
     * 扫描到 设备的服务 回调
     */
    void bluetoothSeviceDiscovered(BluetoothDevice device, List<BluetoothGattService> services);

    /**
     * 扫描到 设备的服务特征 回调
     */
    void bluetoothCharacteristicDiscovered(BluetoothDevice device, BluetoothGattService service, String message);

    void bluetoothCharacteristicDiscoverFailed(BluetoothDevice device, BluetoothGattService service, String message);

    /**
     * 接收到蓝牙设备 返回的信息 回调
     *
     * @param deviceId           设备id
     * @param characteristicUuid 特征
     * @param messageHex         返回信息
     */
    void bluetoothCharacteristicValueChanged(String deviceId, String characteristicUuidItem, String characteristicUuid, String messageHex);

    void bluetoothSeviceDiscoverFailed(String deviceId, String message);
}
