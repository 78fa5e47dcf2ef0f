/*
 * Adds a discovery type to the shared device record and defines identity by address alone. Two
 * records for the same address are therefore equal and collapse in hash-based sets, whatever their
 * discovery type. The type travels through a Parcel as its enum ordinal after the superclass
 * fields, with -1 standing for null.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.model.DeviceInfo;

import java.util.Objects;

public class DiscoveryDeviceInfo extends DeviceInfo {
    private final ILDiscoveryType discoveryType;

    public DiscoveryDeviceInfo(Parcel in) {
        super(in);
        int dt = in.readInt();
        // The ordinal lookup means that reordering or inserting ILDiscoveryType constants changes
        // what stored parcels decode to, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        discoveryType = dt == -1 ? null : ILDiscoveryType.values()[dt];
    }

    /**
     * This reads only the superclass part and takes the type from the caller. On a parcel written
     * by this class's writeToParcel, the trailing int is left unread.
     */
    public DiscoveryDeviceInfo(Parcel in, ILDiscoveryType discoveryType) {
        super(in);
        this.discoveryType = discoveryType;
    }

    public DiscoveryDeviceInfo(ILDiscoveryType discoveryType) {
        this.discoveryType = discoveryType;
    }

    public ILDiscoveryType getDiscoveryType() {
        return discoveryType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiscoveryDeviceInfo that = (DiscoveryDeviceInfo) o;
        // TextUtils.equals treats two null addresses as equal. The getClass check keeps a
        // BleDiscoveryDeviceInfo from ever equalling a plain DiscoveryDeviceInfo, even with the
        // same address.
        return TextUtils.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        // This hashes the address only, matching equals, and a null address gives a fixed hash
        // consistent with null addresses being equal.
        return Objects.hash(address);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This writes the type after the superclass data, where the one-argument Parcel
        // constructor reads it.
        dest.writeInt(discoveryType == null ? -1 : this.discoveryType.ordinal());
    }

    public static final Parcelable.Creator<DiscoveryDeviceInfo> CREATOR = new Parcelable.Creator<DiscoveryDeviceInfo>() {
        public DiscoveryDeviceInfo createFromParcel(Parcel source) {
            return new DiscoveryDeviceInfo(source);
        }

        public DiscoveryDeviceInfo[] newArray(int size) {
            return new DiscoveryDeviceInfo[size];
        }
    };
}
