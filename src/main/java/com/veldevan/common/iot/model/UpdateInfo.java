/*
 * Carries the firmware update state of one device. It holds the device it belongs to, current and
 * new version strings, update notes, an upgrading flag, a state from UPGRADE_STATE, a progress
 * number, start and timeout times, and a failure reason. Values are written through setters, or
 * directly for the three public fields, and are read back by getters that make no checks and
 * derive nothing. The transformBeanInfo hook inherited from BaseBean is overridden to do nothing.
 */
package com.veldevan.common.iot.model;

import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.DeviceInfo;

public class UpdateInfo extends BaseBean {

    private DeviceInfo deviceInfo;
    private boolean isNeedUpdate;//是否需要更新
    private String version;
    /**
     * Kept apart from version: setVersion and setCurrentVersion write different fields, so the two
     * values can differ.
     */
    private String mCurrentVersion;
    private String mNewVersion;
    /**
     * Reached through getUpdateContent and setUpdateContent rather than accessors named after the
     * field.
     */
    private String mUpdateInfo;
    private boolean isUpgrading;
    /**
     * Null until setIsUpgradeState is called; getUpgradeState returns it unchanged.
     */
    private UPGRADE_STATE isUpgradeState;
    private int upgradeProgress;
    /**
     * These public fields also have a getter and setter for the first two, so a direct write and a
     * setter change the same value. ota_failed_reason has no accessor and is read only by toString
     * here.
     */
    public long ota_start_time;
    public long timeout_time;
    public String ota_failed_reason;

    public String getCurrentVersion() {
        return mCurrentVersion;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Reads the device's name field directly, so a DeviceInfo must be set first or the call throws
     * NullPointerException.
     */
    public String getDeviceName() {
        return deviceInfo.name;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    /**
     * Like getDeviceName, this needs a DeviceInfo to be set first.
     */
    public String getNickName() {
        return deviceInfo.getNickName();
    }

    public long getOta_start_time() {
        return ota_start_time;
    }

    public long getTimeout_time() {
        return timeout_time;
    }

    public String getUpdateContent() {
        return mUpdateInfo;
    }

    public int getUpgradeProgress() {
        return upgradeProgress;
    }

    public UPGRADE_STATE getUpgradeState() {
        return isUpgradeState;
    }

    public String getVersion() {
        return version;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public void setCurrentVersion(String currentVersion) {
        this.mCurrentVersion = currentVersion;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Stores the given state as it is; nothing here checks it against the upgrading flag or the
     * progress.
     */
    public void setIsUpgradeState(UPGRADE_STATE upgradeState) {
        this.isUpgradeState = upgradeState;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public void setNewVersion(String mNewVersion) {
        this.mNewVersion = mNewVersion;
    }

    public void setOta_start_time(long ota_start_time) {
        this.ota_start_time = ota_start_time;
    }

    public void setTimeout_time(long timeout_time) {
        this.timeout_time = timeout_time;
    }

    public void setUpdateContent(String updateContent) {
        this.mUpdateInfo = updateContent;
    }

    public void setUpgradeProgress(int upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Lists states running from idle through download and install, followed by several failure
     * kinds. Nothing in this class moves from one state to another; callers set each state through
     * setIsUpgradeState.
     */
    public enum UPGRADE_STATE {
        OTA_STATE_IDLE, //	空闲
        OTA_STATE_DOWNLOADING, // 下载中
        OTA_STATE_DOWNLOADED, // 下载完成
        OTA_STATE_WAIT_INSTALL,	//等待安装
        OTA_STATE_INSTALLING,	//安装中
        OTA_STATE_INSTALLED,	//安装完成
        OTA_STATE_FAILED,
        OTA_STATE_BUSY,
        OTA_STATE_UPGRADE_OPERATION_FAIL,
        OTA_STATE_DFU_FILE_DOWNLOAD_FAIL,
        OTA_STATE_DFU_FILE_CHECK_FAIL,
        OTA_STATE_DFU_FILE_WRITE_FAIL,
        OTA_STATE_UPGRADE_ERROR,
        OTA_STATE_UPGRADE_FAILED
    }


    @Override
    public String toString() {
        // Prints deviceInfo through its own toString. It also includes the failure reason, which
        // has no getter.
        return "UpdateInfo{" +
                "deviceInfo=" + deviceInfo +
                ", isNeedUpdate=" + isNeedUpdate +
                ", version='" + version + '\'' +
                ", mCurrentVersion='" + mCurrentVersion + '\'' +
                ", mNewVersion='" + mNewVersion + '\'' +
                ", mUpdateInfo='" + mUpdateInfo + '\'' +
                ", isUpgrading=" + isUpgrading +
                ", isUpgradeState=" + isUpgradeState +
                ", upgradeProgress=" + upgradeProgress +
                ", ota_start_time=" + ota_start_time +
                ", timeout_time=" + timeout_time +
                ", ota_failed_reason='" + ota_failed_reason + '\'' +
                '}';
    }

    /**
     * An empty override of the BaseBean hook, so calling it leaves every field unchanged whatever
     * data is passed.
     */
    @Override
    public void transformBeanInfo(Object data) {

    }
}
