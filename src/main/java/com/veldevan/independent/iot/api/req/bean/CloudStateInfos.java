/*
 * Mutable per-device record of a service plan: device id, name and model, plan id and name,
 * expiry, state, vipType and three boolean flags. Every getter returns the stored value as is, so
 * unset strings come back null. This differs from the getters of CloudFreePlan and MessageExtData,
 * which turn null into an empty string.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * 用户带有服务所有设备信息
 */
public class CloudStateInfos {

    /**
     * MONTH_VIP and YEAR_VIP are the ints 1 and 2; an unset vipType field is 0, equal to neither.
     */
    public static final int MONTH_VIP = 1;
    public static final int YEAR_VIP = 2;

    private int planId;
    private String deviceId;
    /**
     * expireTime is a long, and this class does no conversion or checking of its value.
     */
    private long expireTime;
    private boolean able;
    private int state;
    private String planName;
    /**
     * hasShape, able and includeCloudStorage are read through isHasShape(), isAble() and
     * isIncludeCloudStorage(), and all default to false.
     */
    private boolean hasShape;
    private String model;
    private int vipType;
    private boolean includeCloudStorage;
    private String deviceName;

    public String getDeviceId() {
        return deviceId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getPlanId() {
        return planId;
    }

    public int getState() {
        return state;
    }

    public String getPlanName() {
        return planName;
    }

    public boolean isHasShape() {
        return hasShape;
    }

    public String getModel() {
        return model;
    }

    public int getVipType() {
        return vipType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setHasShape(boolean hasShape) {
        this.hasShape = hasShape;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public boolean isAble() {
        return able;
    }

    public void setAble(boolean able) {
        this.able = able;
    }

    public boolean isIncludeCloudStorage() {
        return includeCloudStorage;
    }

    public void setIncludeCloudStorage(boolean includeCloudStorage) {
        this.includeCloudStorage = includeCloudStorage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
