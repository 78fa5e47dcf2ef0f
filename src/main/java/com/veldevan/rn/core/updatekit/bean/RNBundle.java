/*
 * Parcelable value that pairs a bundle tag with its DeviceInfo and a creation timestamp.
 * createLoad builds one whose DeviceInfo model equals the tag, and getId combines the device id
 * with that timestamp.
 */
package com.veldevan.rn.core.updatekit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.common.model.DeviceInfo;

public class RNBundle implements Parcelable {

    public static final String KEY_NAME = "key_rnbundle";

    public final String bundleTagName;
    public final DeviceInfo deviceInfo;
    /**
     * 当前RNBundle实例ID
     */
    public final long mID;

    public RNBundle(String bundleTagName, DeviceInfo deviceInfo) {
        this.bundleTagName = bundleTagName;
        this.deviceInfo = deviceInfo;
        // Millisecond clock value, so two instances made in the same millisecond get the same mID.
        this.mID = System.currentTimeMillis();
    }

    /**
     * The firmware flag is set on a fresh DeviceInfo, and the tag also serves as its model.
     */
    public static RNBundle createLoad(String bundleTag, boolean firmware) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setIsCheckFirmware(firmware);
        deviceInfo.setModel(bundleTag);

        return new RNBundle(bundleTag, deviceInfo);
    }

    public String getBundleTagName() {
        return bundleTagName;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getId() {
        return deviceInfo.getDeviceId() + mID;
    }

    @Override
    public String toString() {
        return "RNBundle{" +
                "bundleTagName='" + bundleTagName + '\'' +
                ", deviceInfo=" + deviceInfo +
                ", mID=" + mID +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of string, parcelable, long must match the read order in
        // RNBundle(Parcel); otherwise fields are read from the wrong positions.
        dest.writeString(this.bundleTagName);
        dest.writeParcelable(this.deviceInfo, flags);
        dest.writeLong(this.mID);
    }

    public RNBundle(Parcel in) {
        this.bundleTagName = in.readString();
        this.deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        // Reads mID back instead of taking a new timestamp, so getId stays the same after a parcel
        // round trip.
        this.mID = in.readLong();
    }

    public static final Parcelable.Creator<RNBundle> CREATOR = new Parcelable.Creator<RNBundle>() {
        @Override
        public RNBundle createFromParcel(Parcel source) {
            return new RNBundle(source);
        }

        @Override
        public RNBundle[] newArray(int size) {
            return new RNBundle[size];
        }
    };
}
