/*
 * Pairs a SIM area code with a network domain abbreviation. Both are stored and returned
 * unchanged, so either getter may return null.
 */
package com.veldevan.independent.bean;

public class RegionCodeInfo {
    private String simAreaCode; //sim区域码
    private String netWorkDomainAbbreviation; //网络缩写

    /**
     * 网络简称
     */
    public String getNetWorkDomainAbbreviation() {
        return netWorkDomainAbbreviation;
    }

    /**
     * SIM卡简称
     */
    public String getSimAreaCode() {
        return simAreaCode;
    }

    public void setNetWorkDomainAbbreviation(String netWorkDomainAbbreviation) {
        this.netWorkDomainAbbreviation = netWorkDomainAbbreviation;
    }

    public void setSimAreaCode(String simAreaCode) {
        this.simAreaCode = simAreaCode;
    }

    /**
     * The printed label reads RegionInfo rather than the class name, so a log search for
     * RegionCodeInfo will not find these lines.
     */
    @Override
    public String toString() {
        return "RegionInfo{" +
                "simAreaCode='" + simAreaCode + '\'' +
                ", netWorkDomainAbbreviation='" + netWorkDomainAbbreviation + '\'' +
                '}';
    }
}
