/*
 * Adapts the BLEManager2 singleton to the IBluetoothDevScanner interface. startScan stores the
 * caller's listener, registers this object as the manager's OnBLEListener and starts a filtered
 * scan. It also posts a delayed stop message, so stopScan runs after timeoutMillis through the
 * handler. Discovered devices reach the listener from bleDevicesDiscovered as ILBlePeripheral
 * name, address and signal strength, and manager errors are passed on through onError. stopScan
 * reports completion with an empty list. The other manager callbacks only log.
 */
package com.veldevan.link.telvelia;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.veldevan.link.telvelia.blemanager.BLEManager2;
import com.veldevan.link.telvelia.blemanager.OnBLEListener;
import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.link.protocol.IBluetoothFilter;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ILBluetoothScanner implements IBluetoothDevScanner, OnBLEListener {

    private static final String TAG = "IMIBluetoothScanner";

    private static final int MSG_STOP_SCAN = 1;

    private final Context context;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds this object, so construction
     * must happen on a thread that has a Looper, and the timeout stop runs on that thread.
     */
    private final Handler handler = new Handler(this::handleStopMessage);

    public ILBluetoothScanner(Context context) {
        this.context = context;
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well, which does nothing for a
     * plain Handler.
     */
    private boolean handleStopMessage(Message msg) {
        if (msg.what == MSG_STOP_SCAN) {
            stopScan();
        }
        return false;
    }

    private IBluetoothDevListener listener;

    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.v(TAG, "onBatchScanResults:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.v(TAG, "onScanFailed:" + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (listener == null) {
                return;
            }
            Map<ParcelUuid, byte[]> serviceData = result.getScanRecord().getServiceData();
            Log.v(TAG, "onScanResult serviceData :" + serviceData);
            Iterator<ParcelUuid> iterator = serviceData.keySet().iterator();
            BluetoothDevice device = result.getDevice();
            Log.v(TAG, "onScanResultbytesToHexString start :" + serviceData.size());
            while (iterator.hasNext()) {
                ParcelUuid key = iterator.next();
                byte[] bytes = serviceData.get(key);
                String hexString = bytesToHexString(bytes);
                Log.v(TAG, device.getAddress() + " ==== onScanResultbytesToHexString :" + hexString);
            }
            Log.v(TAG, "onScanResult:" + device.getName() + "  " + device.getAddress() + "  " + result.getRssi());
            listener.onScanData(new ILBlePeripheral(device.getName(), device.getAddress(), result.getRssi()));
        }

    };

    /**
     * Clearing the listener means later manager callbacks, and any stop that still fires, report
     * nothing.
     */
    @Override
    public void releaseScanner() {
        BLEManager2.getInstance(context).release();
        listener = null;
    }

    @Override
    public void startScan(IBluetoothFilter filter, long timeoutMillis, IBluetoothDevListener listener) {
        this.listener = listener;
        List<ScanFilter> scanFilterList = filter.getScanFilterList();
        BLEManager2.getInstance(context)
                .setOnBLEListener(this)
                .scanBle(timeoutMillis, scanFilterList);
        // Any pending stop is removed before a new one is posted, so calling startScan again
        // restarts the timeout instead of queuing two stops.
        handler.removeMessages(MSG_STOP_SCAN);
        handler.sendEmptyMessageDelayed(MSG_STOP_SCAN, timeoutMillis);
    }

    @Override
    public boolean stopScan() {
        Log.v(TAG, "stopScan...");
        // The pending timeout is removed first, so a manual stop is not followed by a second stop
        // and a second onFinish.
        handler.removeMessages(MSG_STOP_SCAN);

        BLEManager2.getInstance(context).stopScan();
        if (listener != null) {
            Log.v(TAG, "scan finish by stop");
            listener.onFinish(Collections.emptyList());
        }
        return false;
    }

    @Override
    public void bleCharacteristicDiscovered(String identifier, String uuid, Object[] characteristicArr, boolean success) {
        Ilog.i(TAG, "bleCharacteristicDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(characteristicArr));
        List<String> list = Collections.singletonList(Arrays.toString(characteristicArr));
    }

    @Override
    public void bleCharacteristicValueChanged(String identifier, String serviceUUID, String characteristicUUID, String response, String value) {
        Ilog.i(TAG, "bleCharacteristicValueChanged  identifier" + identifier + " serviceUUIDs " + value);
    }

    @Override
    public void bleConnectStatusChanged(String identifier, int status, int reason) {

    }

    @Override
    public void bleDescriptorValueChanged(String identifier, String serviceUUID, String characteristicUUID, String descriptorUUID, String response, String value) {
        Ilog.i(TAG, "bleDescriptorValueChanged  identifier" + identifier + " serviceUUIDs " + value);
    }

    @Override
    public void bleDescriptorsDiscovered(String identifier, String serviceUUID, String characteristicUUID, Object[] descriptorArr, boolean success) {
        List<String> list = Collections.singletonList(Arrays.toString(descriptorArr));
    }

    /**
     * Only name, MAC and RSSI from the manager's item are forwarded. The extra array is logged and
     * nothing more.
     */
    @Override
    public void bleDevicesDiscovered(BLEDeviceItem serviceData, Object[] arr, boolean success) {
        Ilog.i(TAG, "bleDevicesDiscovered  " + serviceData.toString() + " JSON.toJSONString(bleDevices) " + Arrays.toString(arr));
        if (listener == null) {
            return;
        }
        listener.onScanData(new ILBlePeripheral(serviceData.name, serviceData.mac, serviceData.rssi));
    }

    @Override
    public void bleServicesDiscovered(String identifier, Object[] serviceArr, boolean success) {
        Ilog.i(TAG, "bleServicesDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(serviceArr));
        List<String> list = Collections.singletonList(Arrays.toString(serviceArr));
    }

    @Override
    public void bleStatusChanged(int state) {

    }

    /**
     * Formats each byte as two upper-case hex digits followed by a space. Example: {0x0A, 0xFF}
     * gives "0A FF " with a trailing space. A null or empty input returns null, not an empty
     * string.
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase()).append(" ");
        }
        return stringBuilder.toString();
    }

    @Override
    public void onError(int errorCode, String message) {
        // The listener is read once into a local variable, so a releaseScanner that runs between
        // the check and the call cannot turn it into a null call.
        IBluetoothDevListener listener = this.listener;
        if (listener != null) {
            listener.onError(errorCode, message);
        }
    }
}
