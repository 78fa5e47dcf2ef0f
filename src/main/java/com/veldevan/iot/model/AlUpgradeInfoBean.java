/*
 * Holds one over-the-air upgrade record for a device: versions, description, status text,
 * progress, and result flags. Every member is a plain getter or setter with no checks or derived
 * values. The four static strings are the status texts the status field may carry, but nothing in
 * the class makes status hold one of them.
 */
package com.veldevan.iot.model;

public class AlUpgradeInfoBean {
    /**
     * These are plain Strings, so compare them to status with equals rather than ==.
     */
    public static String OTA_TO_BE_UPGRADED= "TO_BE_UPGRADED";
    public static String OTA_UPGRADING= "UPGRADING";
    public static String OTA_SUCCEEDED = "SUCCEEDED";
    public static String OTA_FAILED = "FAILED";
    private String currentVersion;
    private String desc;

    /**
     * Defaults to false until setNeedConfirm is called.
     */
    private boolean needConfirm;

    private String status;//升级状态"FAILED:升级失败 /SUCCEEDED:升级成功; /TO_BE_UPGRADED:待升级 /UPGRADING:正在升级 /默认空
    private String firmwareVersion;
    private String moduleName;//模块名称
    private String iotId;//升级的设备iotId
    private String otaType;
    private boolean success;
    /**
     * Stored as given with no range check, so negative values or values above 100 are kept
     * unchanged.
     */
    private int step;//进度
    /**
     * This int is kept apart from the string status field, and neither setter updates the other,
     * so the two can disagree.
     */
    private int upgradeStatus;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getDesc() {
        return desc;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getIotId() {
        return iotId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getOtaType() {
        return otaType;
    }

    public String getStatus() {
        return status;
    }

    public int getStep() {
        return step;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public void setOtaType(String otaType) {
        this.otaType = otaType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }


}
