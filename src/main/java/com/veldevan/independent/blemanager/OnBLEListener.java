/*
 * A set of callbacks for connection and adapter state, errors, and discovery of services,
 * characteristics and descriptors, along with changes to their values. Most callbacks name the
 * device by its MAC string, and the discovery callbacks pass UUID arrays typed as Object[]
 * together with a finished flag.
 */
package com.veldevan.independent.blemanager;

import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;

public interface OnBLEListener {
    /**
     * 蓝牙连接状态改变回调
     */
    void bleConnectStatusChanged(String mac, int status, int error);//返回蓝牙状态

    void bleStatusChanged(int isOn);//返回蓝牙状态

    void onError(int errorCode, String message);//返回错误

    /**
     * Unlike the other callbacks, this one passes the device as a BLEDeviceItem instead of a MAC
     * string.
     */
    void bleDevicesDiscovered(BLEDeviceItem device, Object[] characteristicUuids, boolean finished); //扫描发现设备

    void bleServicesDiscovered(String deviceMAC, Object[] serviceUuids, boolean finished);//发现服务

    void bleCharacteristicDiscovered(String deviceMAC, String serviceUuid, Object[] characteristicUuids, boolean finished);//发现服务下特征值

    void bleCharacteristicValueChanged(String deviceMAC, String serviceUuid, String characteristicUuid, String value, String operation);//特征值内容改变

    void bleDescriptorsDiscovered(String deviceMAC, String serviceUuid, String characteristicUuid, Object[] descriptorUuids, boolean finished);//特征描述

    void bleDescriptorValueChanged(String deviceMAC, String serviceUuid, String characteristicUuid, String descriptorUuid, String value, String operation); //描述中的值改变
}
