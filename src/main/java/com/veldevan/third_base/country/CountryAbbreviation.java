/*
 * Source-only annotation whose string constants are region abbreviations that CountryUtils
 * compares, ignoring case, against domainAbbreviation.
 */
package com.veldevan.third_base.country;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 地区缩写注解
 *
 */

@Retention(RetentionPolicy.SOURCE)
public @interface CountryAbbreviation {
    //地区缩写

    String CN = "CN";

    String US = "US";

    String DE = "DE";

    String SG = "SG";

    String EU = "EU";

}
