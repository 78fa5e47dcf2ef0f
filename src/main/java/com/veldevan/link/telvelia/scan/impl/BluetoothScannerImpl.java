/*
 * Runs a timed Bluetooth LE scan and reports each sighting to one listener. startScan stores the
 * listener, makes sure an adapter and LE scanner exist, starts scanning with the filter's
 * ScanFilters and posts a delayed stop message. The Handler turns that message into stopScan,
 * which stops the scanner and calls onFinish with an empty list. Each scan result is forwarded as
 * an ILBlePeripheral with name, address and RSSI, while service data is only logged.
 * releaseScanner stops the scan and drops the listener and adapter, and a later startScan fetches
 * the adapter again.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.link.protocol.IBluetoothFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BluetoothScannerImpl implements IBluetoothDevScanner {
    private static final String TAG = "BluetoothScannerImpl";
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private Context context;
    private IBluetoothDevListener listener;
    private static final int MSG_STOP_SCAN = 1;
    /**
     * A Handler built without a Looper binds to the creating thread's looper, so this class must
     * be constructed on a thread that has one. The timed stopScan runs on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_STOP_SCAN) {
                stopScan();
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    public BluetoothScannerImpl(Context context) {
        this.context = context;
        // 获取蓝牙适配器
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, and getBluetoothLeScanner
        // returns null while Bluetooth is off. Either way the scanner stays null and is fetched
        // again in startScan.
        if (this.adapter != null) {
            this.scanner = adapter.getBluetoothLeScanner();
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Results that arrive after releaseScanner, or before any startScan, are dropped
            // because the listener is null.
            if (listener != null) {
                Map<ParcelUuid, byte[]> serviceData = result.getScanRecord().getServiceData();
                Log.v(TAG, "onScanResult serviceData :" + serviceData);
                Iterator<ParcelUuid> iterator = serviceData.keySet().iterator();
                Log.v(TAG, "onScanResultbytesToHexString start :" + serviceData.size());
                BluetoothDevice device = result.getDevice();
                // Each service-data entry is logged as hex, one line per UUID, and none of it is
                // passed to the listener.
                while (iterator.hasNext()) {
                    ParcelUuid next = iterator.next();
                    byte[] value = serviceData.get(next);
                    String str = bytesToHexString(value);
                    Log.v(TAG, device.getAddress() + " ==== onScanResultbytesToHexString :" + str);
                }
                Log.v(TAG, "onScanResult:" + device.getName() + "  " + device.getAddress() + "  " + result.getRssi());
                // Every callback sends a new peripheral, so a device seen repeatedly is reported
                // repeatedly. getName may be null for devices that advertise no name.
                listener.onScanData(new ILBlePeripheral(device.getName(), device.getAddress(), result.getRssi()));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results are only logged by count and are not forwarded.
            Log.v(TAG, "onBatchScanResults:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.v(TAG, "onScanFailed:" + errorCode);
            // The empty string is passed as the message. The delayed stop message stays posted, so
            // onFinish with an empty list can still follow.
            if (listener != null) {
                listener.onError(errorCode, "");
            }

        }
    };

    /**
     * Formats bytes as upper-case hex pairs, each followed by a space, so {0x0A, 0xFF} gives "0A
     * FF " with the trailing space. Null or empty input returns null, not "".
     */
    public String bytesToHexString(byte[] b) {
        StringBuilder buffer = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return null;
        }
        for (byte b1 : b) {
            // Masking stops negative bytes from sign-extending: byte 0xFF becomes 255, giving "ff"
            // rather than "ffffffff".
            int value = b1 & 0xFF;
            String hv = Integer.toHexString(value);
            // Single digits are padded, so 0x0A prints as "0A".
            if (hv.length() < 2) {
                buffer.append(0);
            }
            buffer.append(hv.toUpperCase());
            buffer.append(" ");
        }
        return buffer.toString();
    }

    /**
     * 释放掉监事
     */
    @Override
    public void releaseScanner() {
        // stopScan runs before the listener is cleared, so the listener still gets its onFinish.
        // The scanner is kept for reuse.
        stopScan();
        this.listener = null;
        this.adapter = null;
    }

    @Override
    public void startScan(IBluetoothFilter filter, long timeout, IBluetoothDevListener listener) {
        Log.v(TAG, "startScan..:" + this.adapter + "  " + scanner);
        // The listener is stored before the checks so that the failure path below can still report
        // to it.
        this.listener = listener;
        if (this.adapter == null) {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (this.scanner == null) {
            if (this.adapter != null) {
                this.scanner = this.adapter.getBluetoothLeScanner();
            }
        }
        // Requests enabling the adapter, which turns on later: this scan cannot start on it yet.
        if (this.adapter != null && !this.adapter.isEnabled()) {
            this.adapter.enable();
        }
        // Without an LE scanner or an enabled adapter, onFinish gets null instead of a list,
        // unlike a normal stop.
        if (this.scanner == null || this.adapter == null || !this.adapter.isEnabled()) {
            if (this.listener != null) {
                Log.v(TAG, "scan finish by bluetooth disable");
                this.listener.onFinish(null);
            }
            //未打开蓝牙，直接返回;
            return;
        }


        ScanSettings.Builder builder = new ScanSettings.Builder();
        // setLegacy(true) keeps the scan to legacy advertisements. The call only exists from
        // Android O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setLegacy(true);
        }
        List<ScanFilter> scanFilterList = filter.getScanFilterList();
        // A null list means scanning with no filters, so every advertisement is reported.
        if (scanFilterList == null) {
            scanFilterList = new ArrayList<>();
        }
        // Calling startScan again with the same callback while a scan is running makes Android
        // report SCAN_FAILED_ALREADY_STARTED through onScanFailed.
        this.scanner.startScan(scanFilterList, builder.build(), scanCallback);
        // Clearing any pending stop first means a repeated startScan restarts the timeout instead
        // of stopping at the older deadline.
        handler.removeMessages(MSG_STOP_SCAN);
        // timeout is in milliseconds, so 10000 stops the scan ten seconds later via MSG_STOP_SCAN.
        handler.sendEmptyMessageDelayed(MSG_STOP_SCAN, timeout);
    }

    /**
     * 结束本轮扫描;
     */
    @Override
    public boolean stopScan() {
        Log.v(TAG, "stopScan...");
        // Removing the pending message means a manual stop is not followed by a second, timed one.
        handler.removeMessages(MSG_STOP_SCAN);

        if (this.scanner != null) {
            this.scanner.stopScan(scanCallback);
        }
        if (this.listener != null) {
            Log.v(TAG, "scan finish by stop");
            // A normal stop reports an empty list, because sightings were already delivered one at
            // a time through onScanData.
            this.listener.onFinish(Collections.emptyList());
        }
        // Returns false on every path.
        return false;
    }

}
