/*
 * Extends the discovery record with a Bluetooth device, a scan timestamp and a name, and carries
 * all three through a Parcel. The Parcel constructor reads the superclass part first and then
 * these fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.common.iot.model.enums.ILDiscoveryType;

public class BleDiscoveryDeviceInfo extends DiscoveryDeviceInfo {
    private BluetoothDevice device;
    private long timestampNanos;
    private String devName;

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    public String getDevName() {
        // Callers get "" rather than null.
        return devName == null ? "" : devName;
    }

    public BleDiscoveryDeviceInfo(Parcel in) {
        super(in);
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        timestampNanos = in.readLong();
        devName = in.readString();
    }

    /**
     * With this constructor timestampNanos stays 0 and devName stays null until set through a
     * Parcel.
     */
    public BleDiscoveryDeviceInfo(ILDiscoveryType discoveryType, BluetoothDevice device) {
        super(discoveryType);
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }


    public long getTimestampNanos() {
        return timestampNanos;
    }

    @Override
    public String toString() {
        return "BleDiscoveryDeviceInfo{" +
                "mDevice=" + device +
                ", mTimestampNanos=" + timestampNanos +
                ", devName='" + devName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, then device, timestamp and name, matching the read order
        // in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.device, flags);
        dest.writeLong(this.timestampNanos);
        dest.writeString(this.devName);
    }

    public static final Parcelable.Creator<BleDiscoveryDeviceInfo> CREATOR = new Parcelable.Creator<BleDiscoveryDeviceInfo>() {
        public BleDiscoveryDeviceInfo createFromParcel(Parcel source) {
            return new BleDiscoveryDeviceInfo(source);
        }

        public BleDiscoveryDeviceInfo[] newArray(int size) {
            return new BleDiscoveryDeviceInfo[size];
        }
    };
}
