/*
 * Holds the session and profile data for a logged-in user: token, OAuth flag, time difference,
 * expiry, MAC key and algorithm, contact details, whitelist flag, abbreviations, third-party
 * records and the nested IMIAccount. String and list getters replace null with an empty value,
 * while the Long getters return whatever was set, including null. The name and icon getters read
 * through to the IMIAccount, so it must be set before they are called.
 */
package com.veldevan.sdk.login;

import com.veldevan.common.iot.model.ThirdUserInfo;

import java.util.ArrayList;
import java.util.List;

public class IMIPeople {

    private String mAccessToken;
    private boolean mIsOauth;
    private Long mTimeDiff;
    private String mServiceSecurity;
    private Long mExpiresIn;
    private String mMacKey;
    private String mMacAlgorithm;
    private String userPhone;
    private String countryCode;
    private String userEmail;
    private boolean whitelist;
    /**
     * Public and also reachable through setters, so it may be written directly; the getter still
     * maps null to an empty string.
     */
    public String domainAbbreviation;
    public String abbreviation;
    private List<ThirdUserInfo> thirdUserInfos;
    private IMIAccount imiAccount;

    public String getAccessToken() {
        return mAccessToken == null ? "" : mAccessToken;
    }

    public boolean isIsOauth() {
        return mIsOauth;
    }

    /**
     * A boxed Long that stays null until set, so unboxing this or getExpiresIn into a long before
     * a value is stored throws NullPointerException.
     */
    public Long getTimeDiff() {
        return mTimeDiff;
    }

    public String getServiceSecurity() {
        return mServiceSecurity == null ? "" : mServiceSecurity;
    }

    public Long getExpiresIn() {
        return mExpiresIn;
    }

    public String getMacKey() {
        return mMacKey == null ? "" : mMacKey;
    }

    public String getMacAlgorithm() {
        return mMacAlgorithm == null ? "" : mMacAlgorithm;
    }

    public String getUserPhone() {
        return userPhone == null ? "" : userPhone;
    }

    public String getCountryCode() {
        return countryCode == null ? "" : countryCode;
    }

    public String getUserEmail() {
        return userEmail == null ? "" : userEmail;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation == null ? "" : domainAbbreviation;
    }

    public String getAbbreviation() {
        return abbreviation == null ? "" : abbreviation;
    }

    /**
     * When no list has been set, each call returns a new empty ArrayList, so items added to it are
     * not kept. Once a list is set, the same instance is returned and changes to it affect this
     * object.
     */
    public List<ThirdUserInfo> getThirdUserInfos() {
        return thirdUserInfos == null ? new ArrayList<>() : thirdUserInfos;
    }

    /**
     * Throws NullPointerException if setImiAccount has not been called or was passed null. The
     * delegated getter turns a null name into an empty string.
     */
    public String getUserName() {
        return imiAccount.getUserName();
    }

    public String getIcon() {
        return imiAccount.getIcon();
    }

    public String getIcon320() {
        return imiAccount.getIcon320();
    }

    /**
     * Unlike the delegating getters, this returns the account object itself, which may be null.
     */
    public IMIAccount getImiAccount() {
        return imiAccount;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public void setIsOauth(boolean isOauth) {
        this.mIsOauth = isOauth;
    }

    public void setTimeDiff(Long timeDiff) {
        this.mTimeDiff = timeDiff;
    }

    public void setServiceSecurity(String serviceSecurity) {
        this.mServiceSecurity = serviceSecurity;
    }

    public void setExpiresIn(Long expiresIn) {
        this.mExpiresIn = expiresIn;
    }

    public void setMacKey(String macKey) {
        this.mMacKey = macKey;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        this.mMacAlgorithm = macAlgorithm;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setThirdUserInfos(List<ThirdUserInfo> thirdUserInfos) {
        this.thirdUserInfos = thirdUserInfos;
    }

    public void setImiAccount(IMIAccount imiAccount) {
        this.imiAccount = imiAccount;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset values show as null rather than the empty strings the
        // getters return.
        return "IMIPeople{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", mIsOauth=" + mIsOauth +
                ", mTimeDiff=" + mTimeDiff +
                ", mServiceSecurity='" + mServiceSecurity + '\'' +
                ", mExpiresIn=" + mExpiresIn +
                ", mMacKey='" + mMacKey + '\'' +
                ", mMacAlgorithm='" + mMacAlgorithm + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", whitelist=" + whitelist +
                ", domainAbbreviation='" + domainAbbreviation + '\'' +
                ", abbreviation='" + abbreviation + '\'' +
                ", thirdUserInfos=" + thirdUserInfos +
                ", imiAccount=" + imiAccount +
                '}';
    }
}
