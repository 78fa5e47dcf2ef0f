/*
 * Small Parcelable pairing an SMB record's name with the name of its SMB server, read from a JSON
 * object by parse.
 */
package com.melvenex.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 解析格式 :
 * { "smb_name":"smb1","smb_display_name":"tf_store.json"}
 */
public class SmbRecord implements Parcelable {
    
    public String name;

    /**
     * Filled from the JSON key "smb_display_name", not from a key named after the field.
     */
    public String smbServerName;

    public SmbRecord() {
    }

    /**
     * 获取对象
     *
     * @param jsonObject jsonObject
     * @return 对象
     */
    public static SmbRecord parse(final JSONObject jsonObject) {
        // A null input gives null rather than an empty record, so callers must check the result.
        if (jsonObject == null) {
            return null;
        }
        final SmbRecord smbInfo = new SmbRecord();
        // optString yields "" when the key is absent, so a parsed record never has null fields.
        smbInfo.name = jsonObject.optString("smb_name");
        smbInfo.smbServerName = jsonObject.optString("smb_display_name");
        return smbInfo;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes name and then server name; the Parcel constructor reads them back in the same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.smbServerName);
    }

    protected SmbRecord(Parcel in) {
        this.name = in.readString();
        this.smbServerName = in.readString();
    }

    public static final Parcelable.Creator<SmbRecord> CREATOR = new Parcelable.Creator<SmbRecord>() {
        @Override public SmbRecord createFromParcel(Parcel source) {
            return new SmbRecord(source);
        }

        @Override public SmbRecord[] newArray(int size) {
            return new SmbRecord[size];
        }
    };
}
