/*
 * Plain holder for one update package record: identity, version, file, signing and dependency
 * fields plus download flags. Every field is public and also has a getter and a setter, so values
 * can be changed directly without the setters. Nothing here checks or derives them, and unset
 * fields keep the Java defaults of 0, false or null.
 */
package com.veldevan.rn.core.updatekit.bean;

/**
 * Field comments give each meaning. The only odd types are rnVersion, declared as Object so it
 * holds whatever value is assigned, and size, kept as a String rather than a number.
 */
public class RNUpdateBean {

    //基础属性

    /**
     * id
     */
    public int id;

    /**
     * 模块id
     */
    public int moduleId;

    /**
     * 标识
     */
    public String tag;

    /**
     * rn版本号
     */
    public int rnCode;

    /**
     * 升级包版本
     */
    public Object rnVersion;

    /**
     * 文件路径
     */
    public String path;

    /**
     * 文件大小
     */
    public String size;

    /**
     * 版本描述
     */
    public String descVersion;

    /**
     * 升级环境
     */
    public int env;

    /**
     * 发布类型
     */
    public int publishType;

    /**
     * 校验数据版本
     */
    public int signVersion;

    /**
     * 校验数据
     */
    public String signKey;

    /**
     * 发布时间
     */
    public long publishTime;



    //依赖属性

    /**
     * 依赖安卓端版本号
     */
    public int dependAndroidV;

    /**
     * 依赖ios端版本号
     */
    public int dependIosV;

    /**
     * 依赖固件版本号规则
     */
    public String dependFirmwareRegular;

    /**
     * rn版本下载地址
     */
    public String rnUrl;

    /**
     * 文件加密类型
     */
    public String encryptFile;

    /**
     * 文件解密密码
     */
    public String pwd;

    /**
     * 是否静默下载
     */
    public boolean silent;

    /**
     * 是否需要验证公钥
     */
    public boolean signKeyPs;

    /**
     * 是否只在wifi静默下载
     */
    public boolean wifiSilent;

    /**
     * Dependency version numbers are plain ints; no comparison against the running app or firmware
     * happens here.
     */
    public int getDependAndroidV() {
        return dependAndroidV;
    }

    /**
     * Returns the firmware rule string unchanged; it is not parsed or validated here.
     */
    public String getDependFirmwareRegular() {
        return dependFirmwareRegular;
    }

    public int getDependIosV() {
        return dependIosV;
    }

    public String getDescVersion() {
        return descVersion;
    }

    public String getEncryptFile() {
        return encryptFile;
    }

    public int getEnv() {
        return env;
    }

    public int getId() {
        return id;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getPath() {
        return path;
    }

    /**
     * Held as a long, unlike the other numeric fields, which are ints.
     */
    public long getPublishTime() {
        return publishTime;
    }

    public int getPublishType() {
        return publishType;
    }

    public String getPwd() {
        return pwd;
    }

    public int getRnCode() {
        return rnCode;
    }

    public String getRnUrl() {
        return rnUrl;
    }

    /**
     * Callers must check or cast the result, since setRnVersion may have stored an object of any
     * type.
     */
    public Object getRnVersion() {
        return rnVersion;
    }

    public String getSignKey() {
        return signKey;
    }

    public int getSignVersion() {
        return signVersion;
    }

    /**
     * Returned as text exactly as stored; no unit or number parsing is applied.
     */
    public String getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Boolean getters use the is prefix, and all three flags read false until set.
     */
    public boolean isSignKeyPs() {
        return signKeyPs;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isWifiSilent() {
        return wifiSilent;
    }

    public void setDependAndroidV(int dependAndroidV) {
        this.dependAndroidV = dependAndroidV;
    }

    public void setDependFirmwareRegular(String dependFirmwareRegular) {
        this.dependFirmwareRegular = dependFirmwareRegular;
    }

    public void setDependIosV(int dependIosV) {
        this.dependIosV = dependIosV;
    }

    public void setDescVersion(String descVersion) {
        this.descVersion = descVersion;
    }

    public void setEncryptFile(String encryptFile) {
        this.encryptFile = encryptFile;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Accepts any long, including negative values, without range checks.
     */
    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRnCode(int rnCode) {
        this.rnCode = rnCode;
    }

    public void setRnUrl(String rnUrl) {
        this.rnUrl = rnUrl;
    }

    /**
     * Accepts any object, including null; toString later prints it through that object's own
     * toString.
     */
    public void setRnVersion(Object rnVersion) {
        this.rnVersion = rnVersion;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setSignKeyPs(boolean signKeyPs) {
        this.signKeyPs = signKeyPs;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Last setter; like the others it only assigns the field, with no side effects or checks.
     */
    public void setWifiSilent(boolean wifiSilent) {
        this.wifiSilent = wifiSilent;
    }

    /**
     * Lists every field in declaration order and quotes the String ones, so a null String appears
     * as 'null' in quotes. pwd and signKey are printed in full.
     */
    @Override
    public String toString() {
        return "RNUpdateBean{" +
                "id=" + id +
                ", moduleId=" + moduleId +
                ", tag='" + tag + '\'' +
                ", rnCode=" + rnCode +
                ", rnVersion=" + rnVersion +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", descVersion='" + descVersion + '\'' +
                ", env=" + env +
                ", publishType=" + publishType +
                ", signVersion=" + signVersion +
                ", signKey='" + signKey + '\'' +
                ", publishTime=" + publishTime +
                ", dependAndroidV=" + dependAndroidV +
                ", dependIosV=" + dependIosV +
                ", dependFirmwareRegular='" + dependFirmwareRegular + '\'' +
                ", rnUrl='" + rnUrl + '\'' +
                ", encryptFile='" + encryptFile + '\'' +
                ", pwd='" + pwd + '\'' +
                ", silent=" + silent +
                ", signKeyPs=" + signKeyPs +
                ", wifiSilent=" + wifiSilent +
                '}';
    }
}
