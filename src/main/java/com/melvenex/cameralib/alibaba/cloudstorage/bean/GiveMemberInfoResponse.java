/*
 * Holds the free cloud storage membership answer that ICloudStorageMemberImpl parses from JSON. It
 * has one getter and setter per field, plus named constants for the values its int fields are
 * compared against. The class stores whatever it is given and checks none of the values against
 * those constants.
 */
package com.melvenex.cameralib.alibaba.cloudstorage.bean;

public class GiveMemberInfoResponse {

    public final static int CONSUMED_TRUE = 1; // 是否领取
    public final static int CONSUMED_FALSE = 0; // 未是领取
    /**
     * type is compared against TYPE_TRUE, a one-off purchase, and TYPE_CONTINUOUS, a monthly
     * renewal.
     */
    public static final int TYPE_TRUE = 1;//单次开通
    public static final int TYPE_CONTINUOUS = 2;//连续包月
    /**
     * expired uses the reverse of consumed's encoding: here 0 means expired and 1 means still
     * valid.
     */
    public static final int EXPIRED_TRUE = 0;//是否过期
    public static final int EXPIRED_FALSE = 1;//没有过期
    /**
     * The LIFECYCLE_* values are the possible values of lifecycle, each a number of days of
     * recordings that can be looked back on.
     */
    public static final int LIFECYCLE_1 = 1;//生命1
    public static final int LIFECYCLE_3 = 3;//生命3
    public static final int LIFECYCLE_7 = 7;//生命7
    public static final int LIFECYCLE_30 = 30;//生命30
    private int type; // 会员周期
    private int months; // 会员时长
    private int consumed; // 云存免费会员领取状态,0:未领取,1:已领取
    /**
     * startTime and endTime are kept as the raw strings from the response; no format is parsed or
     * checked here.
     */
    private String startTime;
    private String endTime;
    // 一天=86400秒
    private int lifecycle; // 录像回溯天数
    private int expired; // 过期状态

    public int getConsumed() {
        return consumed;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getExpired() {
        return expired;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public int getMonths() {
        return months;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public void setConsumed(int consumed) {
        this.consumed = consumed;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
