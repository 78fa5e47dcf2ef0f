/*
 * Describes one scanned BLE peripheral: its BluetoothDevice, scan record, timestamp in
 * nanoseconds, name, MAC and RSSI, on top of the binding fields inherited from ILBindDeviceModel.
 * It implements Parcelable so it can be passed in Android Intents or Bundles, writing and reading
 * its fields in one fixed order. Because equality rests on the MAC, sets or maps of these objects
 * collapse repeated sightings of one MAC into a single entry.
 */
package com.veldevan.link.telvelia.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Objects;

public class ILBlePeripheral extends ILBindDeviceModel implements Parcelable {
    private BluetoothDevice mDevice;
    private ScanRecord mScanRecord;
    private long mTimestampNanos;
    private String devName;
    private String devMac;
    private int rssi;

    public ILBlePeripheral() {
    }

    public ILBlePeripheral(String devName, String devMac, int rssi) {
        Log.d("IMIBlePeripheral", "IMIBlePeripheral: devName" + devName);
        this.devName = devName;
        this.devMac = devMac;
        this.rssi = rssi;
    }


    /**
     * Builds a peripheral from connection data alone. devName stays null, so only the MAC
     * identifies the result.
     */
    public static ILBlePeripheral connectDeviceInfo(BluetoothDevice device, int rssi, String devMac) {
        ILBlePeripheral deviceInfo = new ILBlePeripheral();
        deviceInfo.setDevice(device);
        deviceInfo.setRssi(rssi);
        deviceInfo.setDevMac(devMac);
        return deviceInfo;
    }

    public static ILBlePeripheral connectDeviceInfo(BluetoothDevice device, ScanRecord record, int rssi, String devMac) {
        ILBlePeripheral deviceInfo = new ILBlePeripheral();
        deviceInfo.setDevice(device);
        deviceInfo.setRssi(rssi);
        deviceInfo.setDevMac(devMac);
        return deviceInfo;
    }


    public String getDevMac() {
        return devMac;
    }

    public String getDevName() {
        return devName;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public ScanRecord getScanRecord() {
        return mScanRecord;
    }

    public long getTimestampNanos() {
        return mTimestampNanos;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        mScanRecord = scanRecord;
    }

    public void setTimestampNanos(long timestampNanos) {
        mTimestampNanos = timestampNanos;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: device, timestamp, name,
     * MAC, RSSI. Changing one side without the other misreads every later field. The scan record
     * and inherited fields are not in the parcel, so they come back null.
     */
    protected ILBlePeripheral(Parcel in) {
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mTimestampNanos = in.readLong();
        devName = in.readString();
        devMac = in.readString();
        rssi = in.readInt();
    }

    /**
     * Required by Parcelable: Android uses this static field to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<ILBlePeripheral> CREATOR = new Creator<ILBlePeripheral>() {
        @Override
        public ILBlePeripheral createFromParcel(Parcel in) {
            return new ILBlePeripheral(in);
        }

        @Override
        public ILBlePeripheral[] newArray(int size) {
            return new ILBlePeripheral[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }


    @Override
    public String toString() {
        return "IMIBlePeripheral{" +
                "mDevice=" + mDevice +
                ", mScanRecord=" + mScanRecord +
                ", mTimestampNanos=" + mTimestampNanos +
                ", devName='" + devName + '\'' +
                ", devMac='" + devMac + '\'' +
                ", rssi=" + rssi +
                ", extData=" + extData +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BluetoothDevice is itself Parcelable, so it is nested in the parcel using the same
        // flags.
        dest.writeParcelable(mDevice, flags);
        dest.writeLong(mTimestampNanos);
        dest.writeString(devName);
        dest.writeString(devMac);
        dest.writeInt(rssi);
    }

    /**
     * Two peripherals with the same MAC are equal even when their RSSI or name differ. A null
     * devMac equals only another null devMac. hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // an ILBlePeripheral even when the MAC matches.
        if (obj == null || ILBlePeripheral.class != obj.getClass()) {
            return false;
        }
        ILBlePeripheral that = (ILBlePeripheral) obj;
        return Objects.equals(this.devMac, that.devMac);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null MAC, so every null-MAC instance lands in the same
        // hash bucket.
        return Objects.hashCode(devMac);
    }
}
