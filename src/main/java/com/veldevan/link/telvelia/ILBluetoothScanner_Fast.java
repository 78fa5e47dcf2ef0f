/*
 * Implements IBluetoothDevScanner on the FastBle BleManager singleton. startScan first checks that
 * the manager is initialised and Bluetooth is on, reporting either failure through onError. It
 * then turns the caller's ScanFilters into a FastBle scan rule with the same timeout and starts
 * the scan. Each device found is sent to onScanData as it appears. When the library ends the scan,
 * the full list is sent to onFinish, with the underlying device and scan record attached to each
 * entry.
 */
package com.veldevan.link.telvelia;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.link.protocol.IBluetoothFilter;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ILBluetoothScanner_Fast implements IBluetoothDevScanner {

    private static final String TAG = "IMIBluetoothScanner";

    private final Context context;

    public ILBluetoothScanner_Fast(Context context) {
        this.context = context;
    }

    private IBluetoothDevListener listener;

    /**
     * This disconnects every device and destroys the shared BleManager, so any connection using
     * the same manager is torn down too.
     */
    @Override
    public void releaseScanner() {
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        listener = null;
    }

    @Override
    public void startScan(IBluetoothFilter filter, long timeoutMillis, IBluetoothDevListener listener) {
        this.listener = listener;

        Log.d(TAG, "startScan: ");
        // BleManager.init must already have run, as ILWDManager.init does. Otherwise the caller
        // gets EXC_NOT_INIT and no scan starts.
        if (!BleManager.getInstance().isInit()) {
            listener.onError(BleErrorConst.EXC_NOT_INIT.errorCode, BleErrorConst.EXC_NOT_INIT.getMessage());
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            listener.onError(BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.errorCode, BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.getMessage());
            return;
        }

        String macCondition = null;
        UUID[] condition = null;

        List<ScanFilter> scanFilterList = filter.getScanFilterList();
        // Only one address and one service UUID survive the loop. The address is overwritten by
        // each filter, even with null, so the last filter's address wins. The UUID comes from the
        // last filter that has one.
        for (ScanFilter scanFilter : scanFilterList) {
            byte[] manufacturerData = scanFilter.getManufacturerData();
            String deviceAddress = scanFilter.getDeviceAddress();
            macCondition = deviceAddress;
            ParcelUuid uuid = scanFilter.getServiceUuid();
            if (uuid != null) {
                condition = new UUID[]{uuid.getUuid()};
            }
        }

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(condition)      // 只扫描指定的服务的设备，可选
                .setDeviceMac(macCondition)                  // 只扫描指定mac的设备，可选
                .setScanTimeOut(timeoutMillis)              // 扫描超时时间
                .build();

        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success, int status) {
                if (!success) {
                    // When the scan fails to start, the library status -318 is reported as the
                    // Bluetooth-enable error and -317 as the not-initialised error. Any other
                    // status is passed through as its own error code.
                    if (status == -318) {
                        listener.onError(BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.errorCode, BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.getMessage());
                    } else if (status == -317) {
                        listener.onError(BleErrorConst.EXC_NOT_INIT.errorCode, BleErrorConst.EXC_NOT_INIT.getMessage());
                    } else {
                        listener.onError(status, "ble state error " + status);
                    }
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Ilog.d(TAG, "onScanning serviceData: " + bleDevice.toString());
                ILBlePeripheral ilBlePeripheral = new ILBlePeripheral(bleDevice.getName(), bleDevice.getMac(), bleDevice.getRssi());
                // The raw device and scan record are attached so later code can connect or read
                // advertising data without scanning again.
                ilBlePeripheral.setDevice(bleDevice.getDevice());
                ilBlePeripheral.setScanRecord(bleDevice.getScanRecord());
                listener.onScanData(ilBlePeripheral);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Each entry is built the same way as in onScanning, so onFinish may repeat
                // devices already sent through onScanData.
                Ilog.d(TAG, "onScanFinished scanResultList: " + scanResultList.size());
                List<ILBlePeripheral> rdBleList = new ArrayList<>();
                for (BleDevice device : scanResultList) {
                    ILBlePeripheral peripheral = new ILBlePeripheral(device.getName(), device.getMac(), device.getRssi());
                    peripheral.setDevice(device.getDevice());
                    peripheral.setScanRecord(device.getScanRecord());
                    rdBleList.add(peripheral);
                }
                listener.onFinish(rdBleList);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }
        });
    }

    @Override
    public boolean stopScan() {
        BleManager.getInstance().cancelScan();
        return true;
    }

}
