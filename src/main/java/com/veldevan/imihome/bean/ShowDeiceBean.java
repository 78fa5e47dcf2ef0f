/*
 * Describes a device entry by an int name id, an int icon value and a model string. It also holds
 * a display string and comma-separated match keys for fuzzy search, and it can be passed as a
 * Parcelable.
 */
package com.veldevan.imihome.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.comm.adapter.fuzzy.IFuzzySearchItem;

import java.util.Arrays;
import java.util.List;

public class ShowDeiceBean implements Parcelable, IFuzzySearchItem {

    private int deviceTypeNameID;
    private int mDeviceIcon;
    private String model;
    /**
     * Both search keys start empty and are not written to the Parcel, so a copy read back from a
     * Parcel has both keys reset to empty.
     */
    private String sourceKey = "";
    private String fuzzyKey = "";

    public ShowDeiceBean(int deviceTypeNameID, int mDeviceIcon, String model) {
        this.deviceTypeNameID = deviceTypeNameID;
        this.mDeviceIcon = mDeviceIcon;
        this.model = model;
    }

    public int getDeviceIcon() {
        return mDeviceIcon;
    }

    public int getDeviceTypeNameResID() {
        return deviceTypeNameID;
    }

    public String getModel() {
        return model;
    }

    public void setDeviceIcon(int mDeviceIcon) {
        this.mDeviceIcon = mDeviceIcon;
    }

    public void setDeviceTypeNameID(int deviceName) {
        this.deviceTypeNameID = deviceName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public String getSourceKey() {
        return sourceKey;
    }

    @Override
    public List<String> getFuzzyKey() {
        // Splits the keys at commas, so "x,y" gives [x, y]; an empty key string gives a single
        // empty entry, and the returned list cannot grow or shrink.
        return Arrays.asList(fuzzyKey.split(","));
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setFuzzyKey(String fuzzyKey) {
        this.fuzzyKey = fuzzyKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of id, icon, model must match the read order in the Parcel constructor.
        dest.writeInt(this.deviceTypeNameID);
        dest.writeInt(this.mDeviceIcon);
        dest.writeString(this.model);
    }

    protected ShowDeiceBean(Parcel in) {
        this.deviceTypeNameID = in.readInt();
        this.mDeviceIcon = in.readInt();
        this.model = in.readString();
    }

    public static final Creator<ShowDeiceBean> CREATOR = new Creator<ShowDeiceBean>() {
        @Override
        public ShowDeiceBean createFromParcel(Parcel source) {
            return new ShowDeiceBean(source);
        }

        @Override
        public ShowDeiceBean[] newArray(int size) {
            return new ShowDeiceBean[size];
        }
    };
}
