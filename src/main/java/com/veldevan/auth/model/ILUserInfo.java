/*
 * Holds one account's profile as a mutable bean: identity, contact data, avatar, per-service
 * nicknames, integer binding codes, an integer state and three flags. It can be passed between
 * Android components through a Parcel. Getters and setters only store and return fields, with no
 * validation, so any value, including null strings, is kept exactly as given. writeToParcel and
 * the Parcel constructor must handle the fields in the same order and with the same types, because
 * a Parcel carries values by position and not by name. CREATOR is the hook the platform uses to
 * rebuild instances from that stream.
 */
package com.veldevan.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ILUserInfo implements Parcelable {

    /**
     * Nickname strings, one per linked service, are independent and may be null;
     * Parcel.writeString accepts null and readString returns it, so unset names come back as null
     * after a round trip.
     */
    private String appleNickName;
    private String miNickName;
    private String taobaoNickName;
    private String wechatNickName;
    private String abbreviation;
    private String countryCode;
    private String domainAbbreviation;
    private String alipayNickName;
    private String nickName;
    private String uid;
    private String tel;
    private String avatarUrl;
    private String mail;
    private String tmgNickName;
    /**
     * These three flags travel through the Parcel as single bytes rather than as booleans.
     */
    private boolean whitelist;
    private boolean password;
    private boolean bind;
    /**
     * Binding codes and state are plain ints with no meaning assigned in this class; they are
     * stored, parcelled and printed unchanged, and default to 0 when never set.
     */
    private int taobaoBind;
    private int miBind;
    private int appleBind;
    private int alipayBind;
    private int tmallGenieBind;
    private int state;
    private int wechatBind;

    public String getAbbreviation() {
        return abbreviation;
    }

    public int getAlipayBind() {
        return alipayBind;
    }

    public String getAlipayNickName() {
        return alipayNickName;
    }

    public int getAppleBind() {
        return appleBind;
    }

    public String getAppleNickName() {
        return appleNickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation;
    }

    public String getMail() {
        return mail;
    }

    public int getMiBind() {
        return miBind;
    }

    public String getMiNickName() {
        return miNickName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getState() {
        return state;
    }

    public int getTaobaoBind() {
        return taobaoBind;
    }

    public String getTaobaoNickName() {
        return taobaoNickName;
    }

    public String getTel() {
        return tel;
    }

    public int getTmallGenieBind() {
        return tmallGenieBind;
    }

    public String getTmgNickName() {
        return tmgNickName;
    }

    public String getUid() {
        return uid;
    }

    public int getWechatBind() {
        return wechatBind;
    }

    public String getWechatNickName() {
        return wechatNickName;
    }

    public boolean isBind() {
        return bind;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setAlipayBind(int alipayBind) {
        this.alipayBind = alipayBind;
    }

    public void setAlipayNickName(String alipayNickName) {
        this.alipayNickName = alipayNickName;
    }

    public void setAppleBind(int appleBind) {
        this.appleBind = appleBind;
    }

    public void setAppleNickName(String appleNickName) {
        this.appleNickName = appleNickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMiBind(int miBind) {
        this.miBind = miBind;
    }

    public void setMiNickName(String miNickName) {
        this.miNickName = miNickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTaobaoBind(int taobaoBind) {
        this.taobaoBind = taobaoBind;
    }

    public void setTaobaoNickName(String taobaoNickName) {
        this.taobaoNickName = taobaoNickName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTmallGenieBind(int tmallGenieBind) {
        this.tmallGenieBind = tmallGenieBind;
    }

    public void setTmgNickName(String tmgNickName) {
        this.tmgNickName = tmgNickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWechatBind(int wechatBind) {
        this.wechatBind = wechatBind;
    }

    public void setWechatNickName(String wechatNickName) {
        this.wechatNickName = wechatNickName;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    @Override
    public String toString() {
        // Prints all 24 fields, 14 strings, 3 flags and 7 ints, with string values wrapped in
        // single quotes; a null string prints as null inside the quotes, for example
        // nickName='null'.
        return "ILUserInfo{" +
                "appleNickName='" + appleNickName + '\'' +
                ", miNickName='" + miNickName + '\'' +
                ", taobaoNickName='" + taobaoNickName + '\'' +
                ", wechatNickName='" + wechatNickName + '\'' +
                ", abbreviation='" + abbreviation + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", domainAbbreviation='" + domainAbbreviation + '\'' +
                ", alipayNickName='" + alipayNickName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", uid='" + uid + '\'' +
                ", tel='" + tel + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", mail='" + mail + '\'' +
                ", tmgNickName='" + tmgNickName + '\'' +
                ", whitelist=" + whitelist +
                ", password=" + password +
                ", bind=" + bind +
                ", taobaoBind=" + taobaoBind +
                ", miBind=" + miBind +
                ", appleBind=" + appleBind +
                ", alipayBind=" + alipayBind +
                ", tmallGenieBind=" + tmallGenieBind +
                ", state=" + state +
                ", wechatBind=" + wechatBind +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings, bytes and ints are written and no file descriptors are
        // carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write layout: 14 strings, then 3 flag bytes, then 7 ints, in exactly this order; the
        // Parcel constructor below reads the same sequence, so any field added, removed or
        // reordered here must be changed there identically.
        dest.writeString(this.appleNickName);
        dest.writeString(this.miNickName);
        dest.writeString(this.taobaoNickName);
        dest.writeString(this.wechatNickName);
        dest.writeString(this.abbreviation);
        dest.writeString(this.countryCode);
        dest.writeString(this.domainAbbreviation);
        dest.writeString(this.alipayNickName);
        dest.writeString(this.nickName);
        dest.writeString(this.uid);
        dest.writeString(this.tel);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.mail);
        dest.writeString(this.tmgNickName);
        // Each flag is encoded as a byte: true becomes 1 and false becomes 0.
        dest.writeByte(this.whitelist ? (byte) 1 : (byte) 0);
        dest.writeByte(this.password ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bind ? (byte) 1 : (byte) 0);
        dest.writeInt(this.taobaoBind);
        dest.writeInt(this.miBind);
        dest.writeInt(this.appleBind);
        dest.writeInt(this.alipayBind);
        dest.writeInt(this.tmallGenieBind);
        dest.writeInt(this.state);
        dest.writeInt(this.wechatBind);
    }

    /**
     * Rebuilds an instance by reading values in the same positions writeToParcel wrote them; if
     * the two sequences ever differ, values shift into the wrong fields, for example a nickname
     * landing in abbreviation, or reads run past the data.
     */
    protected ILUserInfo(Parcel in) {
        this.appleNickName = in.readString();
        this.miNickName = in.readString();
        this.taobaoNickName = in.readString();
        this.wechatNickName = in.readString();
        this.abbreviation = in.readString();
        this.countryCode = in.readString();
        this.domainAbbreviation = in.readString();
        this.alipayNickName = in.readString();
        this.nickName = in.readString();
        this.uid = in.readString();
        this.tel = in.readString();
        this.avatarUrl = in.readString();
        this.mail = in.readString();
        this.tmgNickName = in.readString();
        // Any nonzero byte reads back as true, so the 1/0 written above restores the original flag
        // values.
        this.whitelist = in.readByte() != 0;
        this.password = in.readByte() != 0;
        this.bind = in.readByte() != 0;
        this.taobaoBind = in.readInt();
        this.miBind = in.readInt();
        this.appleBind = in.readInt();
        this.alipayBind = in.readInt();
        this.tmallGenieBind = in.readInt();
        this.state = in.readInt();
        this.wechatBind = in.readInt();
    }

    /**
     * The platform finds this creator by reflection, so it must stay a public static final field
     * named CREATOR.
     */
    public static final Parcelable.Creator<ILUserInfo> CREATOR = new Parcelable.Creator<ILUserInfo>() {
        @Override
        public ILUserInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which consumes the stream in write order.
            return new ILUserInfo(source);
        }

        @Override
        public ILUserInfo[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the platform fills
            // them when unparcelling arrays.
            return new ILUserInfo[size];
        }
    };
}
