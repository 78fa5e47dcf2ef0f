/*
 * Mutable data holder for an app version record: a download path, a version name and code, an
 * issue log and time, and three boolean flags. Every getter returns its field as stored, so unset
 * strings stay null, ints stay 0 and flags stay false.
 */
package com.veldevan.independent.iot.api.req.bean;

public class APPVersionInfoResult {

    private String apkPath;
    private String appVersion;
    /**
     * appVersionCode is an int kept separately from the appVersion string; neither is derived from
     * the other.
     */
    private int appVersionCode;

    private boolean coerce;
    private String issueLog;
    /**
     * issueTime is an int, not a long like the expireTime fields of the cloud beans, so it holds
     * at most 2147483647.
     */
    private int issueTime;
    private boolean production;
    private boolean reminder;

    public String getApkPath() {
        return apkPath;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getIssueLog() {
        return issueLog;
    }

    public int getIssueTime() {
        return issueTime;
    }

    public boolean isCoerce() {
        return coerce;
    }

    public boolean isProduction() {
        return production;
    }

    public boolean isReminder() {
        return reminder;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCoerce(boolean coerce) {
        this.coerce = coerce;
    }

    public void setIssueLog(String issueLog) {
        this.issueLog = issueLog;
    }

    public void setIssueTime(int issueTime) {
        this.issueTime = issueTime;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }
}
