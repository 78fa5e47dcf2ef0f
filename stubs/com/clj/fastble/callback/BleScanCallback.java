// Stand-in for the FastBle library's scan callback (com.clj.fastble).
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success, int status);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);

    /** Every advertisement seen, before the duplicate filter. */
    public void onLeScan(BleDevice bleDevice) {
    }
}
