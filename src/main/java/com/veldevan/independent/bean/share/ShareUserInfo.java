/*
 * Records one user's share of a device with the user's account, share status, device id, model and
 * share time. All are set together by the constructor and can be changed through setters. The did
 * and model getters turn null into an empty string, while account and status are returned as
 * stored and may be null.
 */
package com.veldevan.independent.bean.share;

import com.veldevan.sdk.login.IMIAccount;

public class ShareUserInfo {

    private IMIAccount imiAccount;
    private IMIShareStatus mShareStateCode;
    private String did;
    private String model;
    private long mShareTime;

    /**
     * Stores each argument without checks, so a null account or status is kept as given.
     */
    public ShareUserInfo(IMIAccount imiAccount, IMIShareStatus shareStateCode, String did, String model, long shareTime) {
        this.imiAccount = imiAccount;
        mShareStateCode = shareStateCode;
        this.did = did;
        this.model = model;
        mShareTime = shareTime;
    }

    public String getDid() {
        if (did == null) {
            return "";
        }
        return did;
    }

    public IMIAccount getImiAccount() {
        return imiAccount;
    }

    public String getModel() {
        if (model == null) {
            return "";
        }
        return model;
    }

    public IMIShareStatus getShareStateCode() {
        return mShareStateCode;
    }

    public long getShareTime() {
        return mShareTime;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setImiAccount(IMIAccount imiAccount) {
        this.imiAccount = imiAccount;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setShareStateCode(IMIShareStatus shareStateCode) {
        mShareStateCode = shareStateCode;
    }

    public void setShareTime(long shareTime) {
        mShareTime = shareTime;
    }
}
