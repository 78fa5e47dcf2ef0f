/*
 * Static checks that decide a region by comparing its domainAbbreviation, ignoring case, with a
 * CountryAbbreviation constant. The no-argument forms read the current country from
 * ILCountryManager, and each check returns false when no country is available.
 */
package com.veldevan.third_base.country;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.third_base.ILCountryManager;
import com.veldevan.third_base.model.ILIotCountry;

/**
 * 国家信息工具类
 *
 */

public class CountryUtils {

    /**
     * 根据国家缩写判断是否是中国
     *
     * @param country 国家bean
     *
     * @return 是否是中国
     */
    public static boolean isChina(ILIotCountry country) {
        // Reads the inherited domainAbbreviation field rather than getDomainAbbreviation(), so a
        // country that carries only domain_abbreviation yields false, as does a null abbreviation.
        return country != null && CountryAbbreviation.CN.equalsIgnoreCase(country.domainAbbreviation);
    }



    /**
     * 是否区域为德国
     *
     * @return 是否是德国
     */
    public static boolean isGermany() {
        IoTSmart.Country country = ILCountryManager.getInstance().getCountry();
        if (country == null) {
            return false;
        }
        return CountryAbbreviation.DE.equalsIgnoreCase(country.domainAbbreviation);
    }

    /**
     * 根据国家缩写判断是否是中国
     *
     * @return 是否是中国
     */
    public static boolean isChina() {
        IoTSmart.Country country = ILCountryManager.getInstance().getCountry();
        if (country == null) {
            return false;
        }
        return CountryAbbreviation.CN.equalsIgnoreCase(country.domainAbbreviation);
    }
}
