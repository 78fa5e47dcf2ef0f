/*
 * Supplies the platform ScanFilter list that narrows a Bluetooth LE scan.
 */
package com.veldevan.link.protocol;

import android.bluetooth.le.ScanFilter;

import java.util.List;

public interface IBluetoothFilter {

    /**
     * 获取蓝牙扫描的过滤条件
     */
    List<ScanFilter> getScanFilterList();

}
