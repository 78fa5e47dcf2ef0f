/*
 * Holds a user account's profile (names, contact details, codes, flags and linked third-party
 * accounts) and lets it pass between Android components as a Parcelable. writeToParcel writes a
 * fixed sequence of values. The Parcel constructor, which CREATOR uses, and readFromParcel both
 * read that same sequence back, so all three must change together. Several getters turn null into
 * an empty string or an empty list so that callers can skip null checks.
 */
package com.veldevan.common.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class UserInfo extends BaseBean implements Parcelable {

    /**
     * Package-private, so code in the same package can set it without going through setType. It is
     * written to a parcel as its enum ordinal, or as -1 when null.
     */
    IUserManager.LoginType loginType;
    public String abbreviation;
    private String nickName;
    private String Code;
    private String mobile;
    private String mobileOrEmail;
    private String zoneNunmber;
    private String userName;
    private String userID;
    private String mail;
    private String uniqueId;
    private String sdkName;
    public String domainAbbreviation;
    private String countryCode;
    private String iconUrl;
    /**
     * writeToParcel does not write this field, so an instance rebuilt from a parcel has it null,
     * and getThirdUserInfos then returns an empty list.
     */
    private List<ThirdUserInfo> thirdUserInfos;
    private String mValidateCode;
    /**
     * Also left out of the parcel, so this is null after a parcel round trip.
     */
    private ILOAuthResults mOAuthResults;
    /**
     * Boolean flag, parcelled as a single byte: 1 for true, 0 for false.
     */
    private boolean password;
    private boolean whitelist;
    private int state;


    public UserInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so one swapped line shifts every later value into the wrong field.
     */
    protected UserInfo(Parcel in) {
        int tmpLoginType = in.readInt();
        // -1 marks a null type. Any other value is an index into LoginType.values(), so 1 gives
        // Email. An index outside the array throws ArrayIndexOutOfBoundsException.
        loginType = tmpLoginType == -1 ? null : IUserManager.LoginType.values()[tmpLoginType];
        nickName = in.readString();
        Code = in.readString();
        mobile = in.readString();
        mobileOrEmail = in.readString();
        zoneNunmber = in.readString();
        mail = in.readString();
        uniqueId = in.readString();
        sdkName = in.readString();
        domainAbbreviation = in.readString();
        abbreviation = in.readString();
        state = in.readInt();
        countryCode = in.readString();
        userName = in.readString();
        userID = in.readString();
        iconUrl = in.readString();
        mValidateCode = in.readString();
        // Any non-zero byte reads as true.
        password = in.readByte() != 0;
        whitelist = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild UserInfo objects, and arrays of them,
     * from a parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public void transformBeanInfo(Object obj) {

    }

    public IUserManager.LoginType getType() {
        return loginType;
    }

    public String getAbbreviation() {
        // Null becomes an empty string, so callers can concatenate or compare the result without a
        // null check. getDomainAbbreviation, getEmail and getValidateCode do the same.
        return abbreviation == null ? "" : abbreviation;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation == null ? "" : domainAbbreviation;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCode() {
        return Code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileOrEmail() {
        return mobileOrEmail;
    }

    public String getZoneNunmber() {
        return zoneNunmber;
    }


    public void setType(IUserManager.LoginType type) {
        this.loginType = type;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setDomainAbbreviation(String abbreviation) {
        this.domainAbbreviation = abbreviation;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileOrEmail(String mobileOrEmail) {
        this.mobileOrEmail = mobileOrEmail;
    }

    public void setZoneNunmber(String zoneNunmber) {
        this.zoneNunmber = zoneNunmber;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getEmail() {
        // Reads the mail field; the accessor name and the field name differ.
        return mail == null ? "" : mail;
    }

    public void setEmail(String email) {
        this.mail = email;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<ThirdUserInfo> getThirdUserInfos() {
        // When the field is unset, each call returns a fresh empty list that is not stored, so
        // adding to it changes nothing. When the field is set, the stored list itself is returned,
        // and edits to it show through.
        if (thirdUserInfos == null) {
            return new ArrayList<>();
        }
        return thirdUserInfos;
    }

    public void setThirdUserInfos(List<ThirdUserInfo> thirdUserInfos) {
        this.thirdUserInfos = thirdUserInfos;
    }

    public String getValidateCode() {
        return mValidateCode == null ? "" : mValidateCode;
    }

    public void setValidateCode(String mValidateCode) {
        this.mValidateCode = mValidateCode;
    }

    public ILOAuthResults getImiOAuthResults() {
        return mOAuthResults;
    }

    public void setImiOAuthResults(ILOAuthResults imiOAuthResults) {
        this.mOAuthResults = imiOAuthResults;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Labels loginType as mType, and leaves out abbreviation, domainAbbreviation and state.
        return "UserInfo{" +
                "mType=" + loginType +
                ", nickName='" + nickName + '\'' +
                ", Code='" + Code + '\'' +
                ", mobile='" + mobile + '\'' +
                ", mobileOrEmail='" + mobileOrEmail + '\'' +
                ", zoneNunmber='" + zoneNunmber + '\'' +
                ", mail='" + mail + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", sdkName='" + sdkName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", userName='" + userName + '\'' +
                ", userID='" + userID + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", mValidateCode='" + mValidateCode + '\'' +
                ", password=" + password +
                ", whitelist=" + whitelist +
                ", thirdUserInfos=" + thirdUserInfos +
                ", imiOAuthResults=" + mOAuthResults +
                '}';
    }

    /**
     * Refills this existing instance with the same read sequence as the Parcel constructor. Any
     * change to writeToParcel must be made here and in that constructor too.
     */
    public void readFromParcel(Parcel in) {
        int tmpLoginType = in.readInt();
        loginType = tmpLoginType == -1 ? null : IUserManager.LoginType.values()[tmpLoginType];
        nickName = in.readString();
        Code = in.readString();
        mobile = in.readString();
        mobileOrEmail = in.readString();
        zoneNunmber = in.readString();
        mail = in.readString();
        uniqueId = in.readString();
        sdkName = in.readString();
        domainAbbreviation = in.readString();
        abbreviation = in.readString();
        state = in.readInt();
        countryCode = in.readString();
        userName = in.readString();
        userID = in.readString();
        iconUrl = in.readString();
        mValidateCode = in.readString();
        password = in.readByte() != 0;
        whitelist = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the ordinal, which ties parcelled data to the declaration order of LoginType.
        // Inserting or reordering constants makes a reader map the same number to a different
        // type.
        dest.writeInt(loginType == null ? -1 : loginType.ordinal());
        dest.writeString(nickName);
        dest.writeString(Code);
        dest.writeString(mobile);
        dest.writeString(mobileOrEmail);
        dest.writeString(zoneNunmber);
        dest.writeString(mail);
        dest.writeString(uniqueId);
        dest.writeString(sdkName);
        dest.writeString(domainAbbreviation);
        dest.writeString(abbreviation);
        // This int sits between the abbreviation and countryCode strings, and both readers expect
        // it at that position.
        dest.writeInt(state);
        dest.writeString(countryCode);
        dest.writeString(userName);
        dest.writeString(userID);
        dest.writeString(iconUrl);
        dest.writeString(mValidateCode);
        // Booleans go out as one byte, 1 or 0, which matches the != 0 test on read.
        dest.writeByte((byte) (password ? 1 : 0));
        dest.writeByte((byte) (whitelist ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the flattened object holds no file descriptors.
        return 0;
    }
}
