/*
 * Plain holder for one resolved place: country, region, city and district names, country codes and
 * IP. Each location source fills in only the fields it has.
 */
package com.veldevan.independent.weather;

import android.text.TextUtils;

public class LocalityInfo {

    public String mCountry;
    public String mCountryTag;
    public String mAdminArea;
    public String mLocality;
    public String mSubLocality;
    public String mCountryCode;
    public String mIp;

    /**
     * True only when all three country fields are empty; the region, city, district and IP fields
     * are not checked.
     */
    public boolean isNull() {
        return TextUtils.isEmpty(mCountry) && TextUtils.isEmpty(mCountryTag) && TextUtils.isEmpty(mCountryCode);
    }

    @Override
    public String toString() {
        return "LocalityInfo{" +
                "mCountry='" + mCountry + '\'' +
                ", mCountryTag='" + mCountryTag + '\'' +
                ", mAdminArea='" + mAdminArea + '\'' +
                ", mLocality='" + mLocality + '\'' +
                ", mSubLocality='" + mSubLocality + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mIp='" + mIp + '\'' +
                '}';
    }
}
