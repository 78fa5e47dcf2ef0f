/*
 * Holds per-region host settings: two abbreviations, a gateway address, debug and release cloud
 * addresses, and a white-list flag. Each plain string getter returns an empty string in place of
 * null, while the setters store values unchanged. getCountryAbbreviation chooses between the two
 * abbreviations and prefers the domain one.
 */
package com.veldevan.independent.bean;

import android.text.TextUtils;

public class RegionHostInfo {
    private String abbreviation;            // 国家简称
    private String domainAbbreviation;      // 国内国外域名
    private String gatewayUrl;              // IOT网关域名
    private String cloudDebugUrl;           // 恒星云debug地址
    private String cloudReleaseUrl;         // 恒星云release地址
    /**
     * Stays false until setExistWhiteList is called.
     */
    private boolean existWhiteList;         // 是否是某一些特殊地区

    public String getAbbreviation() {
        return abbreviation == null ? "" : abbreviation;
    }

    public String getCloudDebugUrl() {
        return cloudDebugUrl == null ? "" : cloudDebugUrl;
    }

    public String getCloudReleaseUrl() {
        return cloudReleaseUrl == null ? "" : cloudReleaseUrl;
    }

    /**
     * Returns domainAbbreviation when TextUtils.isEmpty finds it non-null and non-empty, otherwise
     * the raw abbreviation field. That fallback skips the null-to-empty guard in getAbbreviation,
     * so it can return null. For example, domain "" with abbreviation "CN" gives "CN", and both
     * null gives null.
     */
    public String getCountryAbbreviation() {
        return TextUtils.isEmpty(domainAbbreviation) ? abbreviation : domainAbbreviation;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation == null ? "" : domainAbbreviation;
    }

    public String getGatewayUrl() {
        return gatewayUrl == null ? "" : gatewayUrl;
    }

    public boolean isExistWhiteList() {
        return existWhiteList;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setCloudDebugUrl(String cloudDebugUrl) {
        this.cloudDebugUrl = cloudDebugUrl;
    }

    public void setCloudReleaseUrl(String cloudReleaseUrl) {
        this.cloudReleaseUrl = cloudReleaseUrl;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public void setExistWhiteList(boolean existWhiteList) {
        this.existWhiteList = existWhiteList;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    @Override
    public String toString() {
        return "RegionHostInfo{" +
                "abbreviation='" + abbreviation + '\'' +
                ", domainAbbreviation='" + domainAbbreviation + '\'' +
                ", gatewayUrl='" + gatewayUrl + '\'' +
                ", cloudDebugUrl='" + cloudDebugUrl + '\'' +
                ", cloudReleaseUrl='" + cloudReleaseUrl + '\'' +
                ", existWhiteList=" + existWhiteList +
                '}';
    }
}
