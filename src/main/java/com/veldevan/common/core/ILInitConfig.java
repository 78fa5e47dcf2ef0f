/*
 * Fluent holder for SDK start-up settings; each setter returns this so that calls chain.
 * ILHomeSDK.init passes the finished object to every module's onInit. Fields left unset stay null
 * or false, except regionType, which defaults to REGION_ALL (0).
 */
package com.veldevan.common.core;

import java.io.Serializable;

public class ILInitConfig {

    private boolean debug;
    private String country;
    private PushConfig pushConfig;
    /**
     * Defaults to 0. regionType(int) accepts any int with no check against ILRegionType.
     */
    private int regionType = ILRegionType.REGION_ALL;
    private ILNetConfig netConfig;

    public ILInitConfig country(String country) {
        this.country = country;
        return this;
    }

    public ILInitConfig debug(boolean enable) {
        this.debug = enable;
        return this;
    }


    public boolean isDebug() {
        return this.debug;
    }

    public String getCountry() {
        return country;
    }

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    public int getRegionType() {
        return regionType;
    }

    public ILInitConfig pushConfig(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
        return this;
    }

    public ILInitConfig regionType(int regionType) {
        this.regionType = regionType;
        return this;
    }


    public ILInitConfig netConfig(ILNetConfig netConfig) {
        this.netConfig = netConfig;
        return this;
    }


    public ILNetConfig getNetConfig() {
        return netConfig;
    }

    @Override
    public String toString() {
        return "ILInitConfig{" +
                "regionType=" + regionType +
                ", debug=" + debug +
                ", country='" + country + '\'' +
                ", pushConfig=" + pushConfig +
                ", netConfig=" + netConfig +
                '}';
    }

    /**
     * Package-private, so callers outside this package must pass the raw values 0 or 1.
     */
    interface ILRegionType {
        int REGION_ALL = 0;//所有国家
        int REGION_CHINA_ONLY = 1;//只有中国
    }


    /**
     * Every field is a String, so the whole object serializes with no extra handling.
     */
    public static class PushConfig implements Serializable {
        public String xiaomiAppId;
        public String xiaomiAppKey;
        public String oppoAppKey;
        public String oppoAppSecret;
        public String fcmSendId;
        public String fcmApplicationId;
    }
}
