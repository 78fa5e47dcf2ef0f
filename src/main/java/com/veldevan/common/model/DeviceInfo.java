/*
 * Carries one device's identity, naming, network, home and room data plus assorted flags, and is
 * Parcelable so Android can pass it between components. writeToParcel and the Parcel constructor,
 * reached through CREATOR, together define a positional binary layout with no field names or
 * version marker. Nullable Booleans are encoded as bytes with 0 for null, and the two enums as
 * ordinals with -1 for null. Several getters replace null with an empty string, while getIconUrl
 * and getNickName fall back to other fields or a built URL. Most fields are also public, so
 * callers can bypass the accessors and their defaults.
 */
package com.veldevan.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldevan.common.model.enums.DeviceType;

import java.text.MessageFormat;

public class DeviceInfo extends BaseBean implements Parcelable {

    /**
     * Android looks up this static CREATOR field to unparcel the class; createFromParcel delegates
     * to the protected Parcel constructor, and newArray only allocates a null-filled array of the
     * requested size.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    private boolean isSubset;
    public String token;
    public String mModel;
    public String mDeviceName;
    public String mDeviceId;
    public String mPrentDevID;
    /**是否需要检查固件版本*/
    private boolean isCheckFirmware;
    public String icon;
    public String iconUrl;
    /**
     * isOnline, isActive and isShare are nullable Booleans, and null survives a parcel round trip
     * as byte 0.
     */
    public Boolean isOnline;
    public Boolean isActive;
    public Boolean isShare;
    public String name;
    public String nickName;
    public String verSw;
    public String address;
    public String apSsid;
    public DeviceType deviceType;
    private DisplayType display;
    private String userId;
    public long time;
    public int rssi;
    public String extrainfo;
    private boolean useRn;
    private String categoryKey;
    /**
     * Starts true for objects built with the no-arg constructor; the Parcel constructor overwrites
     * it with the stored byte.
     */
    private boolean isAli = true;
    public String linkType;
    private boolean isSetPinCode;
    public String clientId;
    public String code;

    private String roomId;
    private String roomName;
    private String homeId;
    private String homeName;
    /**
     * A plain int that is copied and parcelled unchanged; no accessor here interprets its values.
     */
    private int isSupportQrCode;

    private boolean useLocalConnect;

    /**
     * Leaves every field at its Java default except isAli, which starts true.
     */
    public DeviceInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting, removing or
     * reordering a read on one side without the other shifts every later value into the wrong
     * field.
     */
    protected DeviceInfo(Parcel in) {
        isSubset = in.readByte() != 0;
        token = in.readString();
        mModel = in.readString();
        mDeviceName = in.readString();
        mDeviceId = in.readString();
        mPrentDevID = in.readString();
        // isCheckFirmware is stored as a 4-byte int rather than a byte, so it must be read with
        // readInt to keep later reads aligned.
        isCheckFirmware = (in.readInt() == 1);
        icon = in.readString();
        iconUrl = in.readString();
        byte tmpIsOnline = in.readByte();
        // Byte 0 becomes null, 1 becomes true, and any other value, such as the 2 written for
        // false, becomes false.
        isOnline = tmpIsOnline == 0 ? null : tmpIsOnline == 1;
        byte tmpIsActive = in.readByte();
        isActive = tmpIsActive == 0 ? null : tmpIsActive == 1;
        byte tmpIsShare = in.readByte();
        isShare = tmpIsShare == 0 ? null : tmpIsShare == 1;
        name = in.readString();
        nickName = in.readString();
        verSw = in.readString();
        address = in.readString();
        apSsid = in.readString();
        int tmpDeviceType = in.readInt();
        // -1 means null; otherwise the int is an ordinal looked up in DeviceType.values(), so
        // reordering or removing constants changes what older parcels decode to, and an ordinal
        // past the end throws ArrayIndexOutOfBoundsException.
        deviceType = tmpDeviceType == -1 ? null : DeviceType.values()[tmpDeviceType];
        int tmpDisplay = in.readInt();
        // Uses the same ordinal scheme as deviceType, looked up in DisplayType.values().
        display = tmpDisplay == -1 ? null : DisplayType.values()[tmpDisplay];
        userId = in.readString();
        time = in.readLong();
        rssi = in.readInt();
        extrainfo = in.readString();
        useRn = in.readByte() != 0;
        categoryKey = in.readString();
        isAli = in.readByte() != 0;
        linkType = in.readString();
        isSetPinCode = in.readByte() != 0;
        clientId = in.readString();
        code = in.readString();
        roomId = in.readString();
        roomName = in.readString();
        homeId = in.readString();
        homeName = in.readString();
        isSupportQrCode = in.readInt();
        // This is the last field read; a new field must be appended here and at the end of
        // writeToParcel, in the same position on both sides.
        useLocalConnect = in.readByte() != 0;
    }


    public boolean isUseRn() {
        return useRn;
    }

    public void setUseRn(boolean useRn) {
        this.useRn = useRn;
    }

    public String getCategoryKey() {
        // Null becomes "" so callers can use the result without a null check; getToken,
        // getPrentDevID, getApSsid and getLinkType do the same.
        return categoryKey == null ? "" : categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public boolean isAli() {
        return isAli;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getModel() {
        return mModel;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPrentDevID() {
        return mPrentDevID == null ? "" : mPrentDevID;
    }

    public void setPrentDevID(String mPrentDevID) {
        this.mPrentDevID = mPrentDevID;
    }

    public Boolean getOnline() {
        return isOnline;
    }

    /**
     * Accepts null, which leaves the online state unknown; it is parcelled as byte 0.
     */
    public void setOnline(Boolean online) {
        isOnline = online;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getShare() {
        return isShare;
    }

    public void setShare(Boolean share) {
        isShare = share;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVerSw() {
        return verSw;
    }

    public void setVerSw(String verSw) {
        this.verSw = verSw;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        // Only a null iconUrl falls back to icon; an empty iconUrl is kept, skips icon and goes
        // straight to the CDN default below.
        String url = iconUrl == null ? icon : iconUrl;
        if (TextUtils.isEmpty(url)) {
            // Builds a URL from the model; for example, model "x1" gives
            // .../product/living/x1/icon.png, and a null model is inserted as the text null by
            // MessageFormat.
            return MessageFormat.format("https://cdn.devices.example/product/living/{0}/icon.png", getModel());
        }
        return url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApSsid() {
        return apSsid == null ? "" : apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getNickName() {
        // An empty or null nickName falls back to name, which may itself be null.
        return TextUtils.isEmpty(nickName) ? getName() : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public DisplayType getDisplay() {
        return display;
    }

    public void setDisplay(DisplayType display) {
        this.display = display;
    }

    public boolean isSubset() {
        return isSubset;
    }

    public void setSubset(boolean subset) {
        isSubset = subset;
    }

    public void setAli(boolean isAli) {
        this.isAli = isAli;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public boolean getIsCheckFirmware(){
        return isCheckFirmware;
    }

    public void setIsCheckFirmware(boolean isCheckFirmware){
        this.isCheckFirmware = isCheckFirmware;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getLinkType() {
        return linkType == null ? "" : linkType;
    }

    public boolean isSetPinCode() {
        return isSetPinCode;
    }

    public void setSetPinCode(boolean setPinCode) {
        isSetPinCode = setPinCode;
    }

    /**
     * The empty override takes no data from the passed object, so calling it leaves every field
     * unchanged.
     */
    @Override
    public void transformBeanInfo(Object object) {
        
    }

    /**
     * Parcels store this by ordinal, so LIVE and Other must keep their order for parcelled data to
     * decode to the same constant.
     */
    public enum DisplayType {
        LIVE, Other
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public int getIsSupportQrCode() {
        return isSupportQrCode;
    }

    public void setIsSupportQrCode(int isSupportQrCode) {
        this.isSupportQrCode = isSupportQrCode;
    }

    /**
     * Reads the useLocalConnect field, as the matching setter writes it, despite the different
     * accessor names.
     */
    public boolean getIsLocalConnect() {
        return useLocalConnect;
    }

    public void setIsLocalConnect(boolean isLocalConnect){
        this.useLocalConnect = isLocalConnect;
    }

    /**
     * isLocalUpload, mac, deviceModel and isNewBind are neither written to nor read from the
     * Parcel, so a copy made through CREATOR has them at false or null.
     */
    public boolean isLocalUpload;
    public String mac;
    public String deviceModel;
    public boolean isNewBind;
    /**
     * Lists most fields, including objInfo through its own toString; deviceModel and isNewBind are
     * left out.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "isSubset=" + isSubset +
                ", token='" + token + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mPrentDevID='" + mPrentDevID + '\'' +
                ", isCheckFirmware='" + isCheckFirmware + '\'' +
                ", icon='" + icon + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isOnline=" + isOnline +
                ", isActive=" + isActive +
                ", isShare=" + isShare +
                ", name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                ", verSw='" + verSw + '\'' +
                ", address='" + address + '\'' +
                ", apSsid='" + apSsid + '\'' +
                ", deviceType=" + deviceType +
                ", userId='" + userId + '\'' +
                ", time=" + time +
                ", rssi=" + rssi +
                ", extrainfo='" + extrainfo + '\'' +
                ", useRn=" + useRn +
                ", categoryKey='" + categoryKey + '\'' +
                ", isAli=" + isAli +
                ", linkType='" + linkType + '\'' +
                ", isSetPinCode=" + isSetPinCode +
                ", clientId='" + clientId + '\'' +
                ", code='" + code + '\'' +
                ", objInfo=" + objInfo +
                ", roomId=" + roomId +
                ", roomName=" + roomName +
                ", homeId=" + homeId +
                ", homeName=" + homeName +
                ", display=" + display +
                ", isSupportQrCode=" + isSupportQrCode +
                ", useLocalConnect=" + useLocalConnect +
                ", isLocalUpload=" + isLocalUpload +
                ", mac=" + mac +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout: each write must match the read at the same position in the Parcel
     * constructor, and flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSubset ? 1 : 0));
        dest.writeString(token);
        dest.writeString(mModel);
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceId);
        dest.writeString(mPrentDevID);
        dest.writeInt((isCheckFirmware ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(iconUrl);
        // Encodes null as 0, true as 1 and false as 2; false cannot use 0, because 0 would read
        // back as null.
        dest.writeByte((byte) (isOnline == null ? 0 : isOnline ? 1 : 2));
        dest.writeByte((byte) (isActive == null ? 0 : isActive ? 1 : 2));
        dest.writeByte((byte) (isShare == null ? 0 : isShare ? 1 : 2));
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(verSw);
        dest.writeString(address);
        dest.writeString(apSsid);
        // Enums are written as their ordinal, or -1 for null; for example, DisplayType.Other is
        // written as 1 and read back through values()[1].
        dest.writeInt(deviceType == null ? -1 : deviceType.ordinal());
        dest.writeInt(display == null ? -1 : display.ordinal());
        dest.writeString(userId);
        dest.writeLong(time);
        dest.writeInt(rssi);
        dest.writeString(extrainfo);
        dest.writeByte((byte) (useRn ? 1 : 0));
        dest.writeString(categoryKey);
        dest.writeByte((byte) (isAli ? 1 : 0));
        dest.writeString(linkType);
        dest.writeByte((byte) (isSetPinCode ? 1 : 0));
        dest.writeString(clientId);
        dest.writeString(code);
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeString(homeId);
        dest.writeString(homeName);
        dest.writeInt(isSupportQrCode);
        dest.writeByte((byte) (useLocalConnect ? 1 : 0));
    }
}
