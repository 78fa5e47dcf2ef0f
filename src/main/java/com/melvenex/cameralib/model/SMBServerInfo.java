/*
 * Holds one SMB network-storage server: its connection config, name, location and workgroup, plus
 * transfer state such as status, sync cycle, last write time and target directory. parse and
 * toJson convert between this object and a JSON object with upper-case keys; the config is parsed
 * from and serialised into that same object. Only name, protocol, location and workgroup go into
 * the JSON alongside the config. writeToParcel and the Parcel constructor carry nine fields, in an
 * order the two must keep in step.
 */
package com.melvenex.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvenex.cameralib.manager.nas.IConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SMBServerInfo implements Parcelable {

    /**
     * Defaults to "SMB", but parse overwrites it with the PROTOCOL value, which optString turns
     * into "" when that key is missing.
     */
    private String protocol = "SMB";
    private IConfig config;
    private String name;
    private String displayName;
    private String location;
    private String workgroup;
    //temparary unreachable, error
    private int status;
    //transmit cycle;
    private int cycleTime = 0;
    /**
     * Values held in status. A fresh object has status 0, which equals TRANSFER_STATUS_ERROR.
     */
    public final static int TRANSFER_STATUS_NORMAL = 1;
    public final static int TRANSFER_STATUS_TEMPARY_UNREACHABLE = 2;
    public final static int TRANSFER_STATUS_ERROR = 0;
    public final static int TRANSFER_STATUS_PAUSE = 3;

    private long lastWriteTimestamp;

    /**
     * Codes for how a change of storage directory is carried out: directly, or with deletion.
     */
    public final static int CHANGE_DIRECTORY_OPT_DIRECT = 0;
    public final static int CHANGE_DIRECTORY_OPT_DELETE = 1;

    private String direcotory;

    /**
     * A null or empty string returns a default object with a null config. If the text is not valid
     * JSON, the JSONObject constructor throws before any setter runs, and the defaults are
     * returned.
     */
    public static SMBServerInfo parse(String json) {
        SMBServerInfo info = new SMBServerInfo();
        if (TextUtils.isEmpty(json)) {
            return info;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // IConfig reads its own fields from the same top-level object; the keys below sit
            // beside them.
            info.setConfig(IConfig.parse(jsonObject));
            // optString gives "" for a missing key, so absent fields become empty strings rather
            // than null.
            info.setLocation(jsonObject.optString("LOCATION"));
            info.setName(jsonObject.optString("NAME"));
            info.setProtocol(jsonObject.optString("PROTOCOL"));
            info.setWorkgroup(jsonObject.optString("WORKGROUP"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public SMBServerInfo() {

    }

    public IConfig getConfig() {
        return config;
    }

    public int getCycleTime() {
        return cycleTime;
    }

    public String getDirecotory() {
        return direcotory;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLastWriteTimestamp() {
        return lastWriteTimestamp;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getStatus() {
        return status;
    }

    public String getWorkgroup() {
        return workgroup;
    }

    public void setConfig(IConfig config) {
        this.config = config;
    }

    public void setCycleTime(int cycleTime) {
        this.cycleTime = cycleTime;
    }

    public void setDirecotory(String direcotory) {
        this.direcotory = direcotory;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLastWriteTimestamp(long lastWriteTimestamp) {
        this.lastWriteTimestamp = lastWriteTimestamp;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWorkgroup(String workgroup) {
        this.workgroup = workgroup;
    }

    public JSONObject toJson() {
        // Builds on the object returned by config.toJson, so config must be set first; a default
        // object from parse with empty input has a null config. Display name, status, cycle time,
        // directory and timestamp are not written.
        JSONObject jsonObject = config.toJson();
        try {
            jsonObject.put("NAME", name);
            jsonObject.put("PROTOCOL", protocol);
            jsonObject.put("LOCATION", location);
            jsonObject.put("WORKGROUP", workgroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below. cycleTime is not written, so
        // it comes back as 0 after a Parcel round trip.
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.protocol);
        dest.writeString(this.location);
        dest.writeString(this.workgroup);
        dest.writeInt(this.status);
        dest.writeLong(this.lastWriteTimestamp);
        dest.writeString(this.direcotory);
    }

    protected SMBServerInfo(Parcel in) {
        // Uses IConfig's class loader so that the concrete config class can be found when reading
        // back.
        this.config = in.readParcelable(IConfig.class.getClassLoader());
        this.name = in.readString();
        this.displayName = in.readString();
        this.protocol = in.readString();
        this.location = in.readString();
        this.workgroup = in.readString();
        this.status = in.readInt();
        this.lastWriteTimestamp = in.readLong();
        this.direcotory = in.readString();
    }

    public static final Creator<SMBServerInfo> CREATOR = new Creator<SMBServerInfo>() {
        @Override
        public SMBServerInfo createFromParcel(Parcel source) {
            return new SMBServerInfo(source);
        }

        @Override
        public SMBServerInfo[] newArray(int size) {
            return new SMBServerInfo[size];
        }
    };
}
