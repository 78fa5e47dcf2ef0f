// Stand-in for the FastBle library's BleDevice (com.clj.fastble): one scanned peripheral over android.bluetooth.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final ScanRecord scanRecord;
    private final long timestampNanos;

    public BleDevice(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device == null ? null : device.getName();
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * This stub keeps the parsed android ScanRecord, where FastBle's BleDevice holds the raw
     * advertisement bytes.
     */
    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }

    @Override
    public String toString() {
        return "BleDevice{name=" + getName() + ", mac=" + getMac() + ", rssi=" + rssi + "}";
    }
}
