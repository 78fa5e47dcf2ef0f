/*
 * Holds one user's account profile as plain mutable state: each field is written by its setter and
 * read back by its getter, and toString renders every field. Three String getters (abbreviation,
 * domain abbreviation and mail) turn null into an empty string, while every other getter returns
 * the stored value unchanged, so callers can test those three with isEmpty without a null check.
 * No setter validates or normalises its input.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

/**
 * 用户信息返回
 */
public class UserInfoResult {

    /**
     * Read back unchanged by getState; no range is enforced, and an unset value stays 0.
     */
    private int state;
    private String avatarUrl;
    private String nickName;
    private String taobaoNickName;
    private String wechatNickName;
    /**
     * The four *Bind fields are plain ints with no validation; each starts at 0 until its setter
     * runs, and the getters pass them through untouched.
     */
    private int wechatBind;
    private String uid;
    private int alipayBind;
    private String alipayNickName;
    private String miNickName;
    private int taobaoBind;
    private String tel;
    /**
     * Written through setEMail and read through getEmail; the field name mail itself is seen only
     * in toString.
     */
    private String mail;
    private String countryCode;
    private String domainAbbreviation;
    private String abbreviation;
    private int miBind;
    private boolean password;
    private boolean whitelist;


    /**
     * Returns "" instead of null, so an unset abbreviation and one set to null both look empty to
     * callers.
     */
    public String getAbbreviation() {
        return abbreviation == null ? "" : abbreviation;
    }

    public int getAlipayBind() {
        return alipayBind;
    }

    public String getAlipayNickName() {
        return alipayNickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation == null ? "" : domainAbbreviation;
    }

    /**
     * Null-safe like getAbbreviation: if setEMail was never called or was given null, the result
     * is "" rather than null.
     */
    public String getEmail() {
        return mail == null ? "" : mail;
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

    public String getUid() {
        return uid;
    }

    public int getWechatBind() {
        return wechatBind;
    }

    public String getWechatNickName() {
        return wechatNickName;
    }

    /**
     * Reports only the boolean flag held here; no password text is stored in this object.
     */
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

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public void setEMail(String mail) {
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
        // Prints the raw fields, not the getters, so null strings show as null; for example, with
        // abbreviation unset, getAbbreviation returns "" but this prints abbreviation='null'. The
        // int state is quoted like the strings, while the other ints and the booleans are not.
        return "UserInfoResult{" +
                "state='" + state + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", taobaoNickName='" + taobaoNickName + '\'' +
                ", wechatNickName='" + wechatNickName + '\'' +
                ", wechatBind=" + wechatBind +
                ", uid='" + uid + '\'' +
                ", alipayBind=" + alipayBind +
                ", alipayNickName='" + alipayNickName + '\'' +
                ", miNickName='" + miNickName + '\'' +
                ", taobaoBind=" + taobaoBind +
                ", tel='" + tel + '\'' +
                ", mail='" + mail + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", domainAbbreviation='" + domainAbbreviation + '\'' +
                ", abbreviation='" + abbreviation + '\'' +
                ", miBind=" + miBind +
                ", password=" + password +
                ", whitelist=" + whitelist +
                '}';
    }
}
