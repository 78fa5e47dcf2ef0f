/*
 * Converts between the app's ILBlePeripheral and the BLE library's BleDevice, in both directions.
 */
package com.veldevan.link.telvelia.model;

import com.veldevan.link.protocol.ITransformBean;
import com.clj.fastble.data.BleDevice;

public class ILBleDeviceTransform implements ITransformBean<BleDevice> {

    @Override
    public BleDevice from(ILBlePeripheral transformTarget) {
        // Copies the device, RSSI, scan record and timestamp, but not devName or devMac.
        return new BleDevice(transformTarget.getDevice(),
                transformTarget.getRssi(),
                transformTarget.getScanRecord(),
                transformTarget.getTimestampNanos());
    }

    @Override
    public ILBlePeripheral to(BleDevice bleDevice) {
        ILBlePeripheral imiBlePeripheral =
                new ILBlePeripheral(bleDevice.getName(),
                        bleDevice.getMac(),
                        bleDevice.getRssi());
        // The device is set separately because the constructor does not take it; the scan record
        // and timestamp stay unset.
        imiBlePeripheral.setDevice(bleDevice.getDevice());
        return imiBlePeripheral;
    }
}
