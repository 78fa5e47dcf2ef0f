/*
 * Holds device data copied from a DeviceInfo in a class that implements Serializable. An instance
 * is filled either by toSerialzable from a DeviceInfo or all at once by the full constructor, and
 * is then read through getters or public fields. token, rssi and extrainfo have no accessors and
 * are reached only as public fields.
 */
package com.melvenex.cameralib.cloudbuy;

import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;

import java.io.Serializable;

/**
 * 可序列化的设备信息
 */
public class DeviceInfoSerialzable extends BaseBean implements Serializable {

    public String token;
    public String mModel;
    public String mDeviceName;
    public String mDeviceId;
    public String icon;
    public String iconUrl;
    /**
     * These boxed flags stay null after the no-argument constructor until something sets them.
     * Callers of getActive, getOnline and getShare must allow for null before unboxing.
     */
    public Boolean isOnline;
    public Boolean isActive;
    public Boolean isShare;
    public String name;
    public String nickName;
    public String verSw;
    public String address;
    public DeviceType deviceType;
    /**
     * userId and isSetPinCode are private, so code outside this class reaches them only through
     * their accessors.
     */
    private String userId;
    public long time;
    public int rssi;
    public String extrainfo;

    private boolean isSetPinCode;


    public Boolean getActive() {
        return isActive;
    }

    public String getAddress() {
        return address;
    }


    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }


    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getModel() {
        return mModel;
    }

    public String getName() {
        return name;
    }

    /**
     * A null nickname comes back as an empty string, so this getter never returns null, unlike
     * getName.
     */
    public String getNickName() {
        return nickName != null ? nickName : "";
    }

    public Boolean getOnline() {
        return isOnline;
    }

    public Boolean getShare() {
        return isShare;
    }


    public long getTime() {
        return time;
    }


    public String getUserId() {
        return userId;
    }

    public String getVerSw() {
        return verSw;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }


    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOnline(Boolean online) {
        isOnline = online;
    }

    public boolean isSetPinCode() {
        return isSetPinCode;
    }

    public void setSetPinCode(boolean setPinCode) {
        isSetPinCode = setPinCode;
    }

    public void setShare(Boolean share) {
        isShare = share;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerSw(String verSw) {
        this.verSw = verSw;
    }


    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public DeviceInfoSerialzable() {
    }

    /**
     * Copies field by field and skips null source values, so fields already set on this object are
     * kept instead of cleared, and a null deviceInfo leaves the object unchanged. time, rssi and
     * the pin-code flag are primitives and are always overwritten; for example, a source with time
     * 0 replaces an earlier time of 5.
     */
    public void toSerialzable(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.token != null) {
            this.token = deviceInfo.token;
        }
        if (deviceInfo.mModel != null) {
            this.mModel = deviceInfo.mModel;
        }
        if (deviceInfo.mDeviceName != null) {
            this.mDeviceName = deviceInfo.mDeviceName;
        }
        if (deviceInfo.mDeviceId != null) {
            this.mDeviceId = deviceInfo.mDeviceId;
        }
        if (deviceInfo.icon != null) {
            this.icon = deviceInfo.icon;
        }
        // The null check reads the iconUrl field, but the copied value is taken through
        // getIconUrl().
        if (deviceInfo.iconUrl != null) {
            this.iconUrl = deviceInfo.getIconUrl();
        }
        if (deviceInfo.isOnline != null) {
            this.isOnline = deviceInfo.isOnline;
        }
        if (deviceInfo.isActive != null) {
            this.isActive = deviceInfo.isActive;
        }
        if (deviceInfo.isShare != null) {
            this.isShare = deviceInfo.isShare;
        }
        if (deviceInfo.name != null) {
            this.name = deviceInfo.name;
        }
        if (deviceInfo.nickName != null) {
            this.nickName = deviceInfo.nickName;
        }
        if (deviceInfo.verSw != null) {
            this.verSw = deviceInfo.verSw;
        }
        if (deviceInfo.address != null) {
            this.address = deviceInfo.address;
        }
        if (deviceInfo.deviceType != null) {
            this.deviceType = deviceInfo.deviceType;
        }
        if (deviceInfo.getUserId() != null) {
            this.userId = deviceInfo.getUserId();
        }

        this.time = deviceInfo.time;
        this.rssi = deviceInfo.rssi;
        if (deviceInfo.extrainfo != null) {
            this.extrainfo = deviceInfo.extrainfo;
        }
        this.isSetPinCode = deviceInfo.isSetPinCode();
    }

    /**
     * The boolean arguments are boxed into the Boolean fields, so an instance built here never has
     * null flags.
     */
    public DeviceInfoSerialzable(String token, String model, String deviceName, String deviceId, String icon, String iconUrl, boolean isOnline, boolean isActive, boolean isShare, String name, String nickName, String verSw, String address, DeviceType deviceType, String userId, long time, int rssi, String extrainfo, boolean setPinCode) {
        this.token = token;
        this.mModel = model;
        this.mDeviceName = deviceName;
        this.mDeviceId = deviceId;
        this.icon = icon;
        this.iconUrl = iconUrl;
        this.isOnline = isOnline;
        this.isActive = isActive;
        this.isShare = isShare;
        this.name = name;
        this.nickName = nickName;
        this.verSw = verSw;
        this.address = address;
        this.deviceType = deviceType;
        this.userId = userId;
        this.time = time;
        this.rssi = rssi;
        this.extrainfo = extrainfo;
        this.isSetPinCode = setPinCode;
    }

    @Override
    public void transformBeanInfo(Object o) {

    }
}
