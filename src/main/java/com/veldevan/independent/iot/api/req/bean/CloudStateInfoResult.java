/*
 * Mutable record of one cloud plan's status. It holds state and storage-type codes, with named
 * values declared here, plus expiry, plan name, ids and several flags. Getters return fields as
 * stored, so planName may be null.
 */
package com.veldevan.independent.iot.api.req.bean;

public class CloudStateInfoResult {
    /**
     * An unset state field is 0, equal to STATE_NO_PURCHASE.
     */
    public static final int STATE_NO_PURCHASE = 0;
    public static final int STATE_IN_USE = 1;
    public static final int STATE_EXPIRED = 2;

    /**
     * 云存储
     */
    public static final int STORAGETYPE_VOD = 1;

    /**
     * event 事件文档存储
     */
    public static final int STORAGETYPE_EVENT = 2;


    private boolean canCut;
    /**
     * expireTime is a long. orderId below is an int, unlike the String orderId in CloudFreePlan.
     */
    private long expireTime;
    /**
     * This field is read and written through isIsFree() and setIsFree().
     */
    private boolean isFree;
    private int lastPlan;
    private int lifecycle;
    private int orderId;
    private int payType;
    private String planName;
    private int state;
    private int vipType;
    /**
     * An unset storageType is 0, which matches neither STORAGETYPE_VOD (1) nor STORAGETYPE_EVENT
     * (2).
     */
    private int storageType;

    public boolean isCanCut() {
        return canCut;
    }

    public void setCanCut(boolean canCut) {
        this.canCut = canCut;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isIsFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public int getLastPlan() {
        return lastPlan;
    }

    public void setLastPlan(int lastPlan) {
        this.lastPlan = lastPlan;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }
}
