/*
 * Holds one device's update details: the current app, firmware and RN versions, the target
 * firmware version, a download URL, the release time, an upgrade log and a needUpgrade flag.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

public class IMIDeviceOTAInfo {
    /**
     * All versions and the release time are kept as raw strings, so this class neither orders
     * versions nor parses dates.
     */
    private String appVersion;
    private String downloadUrl;
    private String firmwareVersion;
    /**
     * A stored flag only. This class never derives it from firmwareVersion and
     * targetFirmwareVersion, so it reads exactly what was set, and false by default.
     */
    private boolean needUpgrade;
    private String releaseTime;
    private String upgradeLog;
    private String rnVersion;
    private String targetFirmwareVersion;


    public String getAppVersion() {
        return appVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getRnVersion() {
        return rnVersion;
    }

    public String getTargetFirmwareVersion() {
        return targetFirmwareVersion;
    }

    public String getUpgradeLog() {
        return upgradeLog;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setRnVersion(String rnVersion) {
        this.rnVersion = rnVersion;
    }

    public void setTargetFirmwareVersion(String targetFirmwareVersion) {
        this.targetFirmwareVersion = targetFirmwareVersion;
    }

    public void setUpgradeLog(String upgradeLog) {
        this.upgradeLog = upgradeLog;
    }
}
