/*
 * Maps a country code, ignoring case, to the matching sub-domain string resource, with the CN
 * sub-domain as the fallback for any code not listed, for example "FR" yields the CN value.
 */
package com.veldevan.imihome.pub;

import android.content.Context;

import com.veldevan.imihome.R;

import java.util.Locale;

public class ServiceUIUtils {

    public static String getServiceCodeLocale(Context context,String country) {
        String host = context.getResources().getString(R.string.inter_sub_domain_cn);
        if (country.equalsIgnoreCase(Locale.CHINA.getCountry())) {
            host = context.getResources().getString(R.string.inter_sub_domain_cn);
        } else if (country.equalsIgnoreCase("RU")) {
            host = context.getResources().getString(R.string.inter_sub_domain_ru);
        } else if (country.equalsIgnoreCase("SG")) {
            host = context.getResources().getString(R.string.inter_sub_domain_sg);
        } else if (country.equalsIgnoreCase("IN") || country.equalsIgnoreCase("i2")) {
            host = context.getResources().getString(R.string.inter_sub_domain_in_true);
        }else if (country.equalsIgnoreCase("US")) {
            host = context.getResources().getString(R.string.inter_sub_domain_us);
        }else if (country.equalsIgnoreCase("DE")) {
            host = context.getResources().getString(R.string.inter_sub_domain_de);
        }
        return host;
    }
}
