/*
 * Holds one Bluetooth LE sighting, made up of the device, its signal strength and an address, and
 * lets it pass through a Parcel. writeToParcel and the Parcel constructor share one order: device,
 * rssi, address.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDiscoveryInfo  implements Parcelable {
    private  int rssi;
    private String address;
    private BluetoothDevice device;

    /**
     * rssi and address are stored as given, with no range or format check.
     */
    public  BleDiscoveryInfo(  BluetoothDevice device,int rssi, String address) {
        this.device = device;
        this.rssi = rssi;
        this.address = address;
    }

    public BleDiscoveryInfo(Parcel in) {
        device=in.readParcelable(BluetoothDevice.class.getClassLoader());;
        rssi=in.readInt();
        address=in.readString();
    }

    public String getAddress() {
        // A null address reads as "", so callers need no null check.
        return address == null ? "" : address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the reads in the Parcel constructor.
        dest.writeParcelable(this.device, flags);
        dest.writeInt(this.rssi);
        dest.writeString(this.address);
    }

    public static final Creator<BleDiscoveryInfo> CREATOR = new Creator<BleDiscoveryInfo>() {
        public BleDiscoveryInfo createFromParcel(Parcel source) {
            return new BleDiscoveryInfo(source);
        }

        public BleDiscoveryInfo[] newArray(int size) {
            return new BleDiscoveryInfo[size];
        }
    };
}
