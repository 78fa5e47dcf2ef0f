/*
 * Plain holder for firmware version data, with one getter and setter per field. Nothing is
 * validated, and every field stays null until it is set.
 */
package com.veldevan.link.telvelia.model;

/**
 * 设备固件信息（云端 /thing/ota/info/queryByUser 的结果）：当前版本、可升级的版本和升级说明
 */
public class AlFwInfoBean {
    private String currentVersion;
    private String version;
    private String desc;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
