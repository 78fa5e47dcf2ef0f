package com.veldevan.link.utils;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;

public class Utils {
    /**
     * String prefix
     */
    public static final String PREFIX = "imi_";

    /**
     * Obtain ssid of the Cellphone for binding
     *
     * @return ssid
     */
    public static String getAPSSid(@NonNull String pk) {
        // An empty pk yields just the prefix "imi_".
        if (TextUtils.isEmpty(pk)) {
            return PREFIX;
        }
        return PREFIX + pk;
    }

    /**
     * Obtain ssid of the Cellphone for binding
     *
     * @return ssid
     */
    public static String getAPSSid(@NonNull String pk, @NonNull String psk) {
        if (TextUtils.isEmpty(psk)) {
            // An empty psk still keeps the trailing separator, giving "imi_<pk>_".
            return PREFIX + pk + "_";
        }
        return PREFIX + pk + "_" + psk;
    }

    /**
     * Shorten a 12-character mac address to its last six characters; other input is returned unchanged
     *
     * @param imi_ssid such as 3434567AFD12
     * @return 7AFD12
     */
    public static String getSubMacAddress(String imi_ssid) {
        if (TextUtils.isEmpty(imi_ssid)) {
            return "";
        }
        String subMacAddress = getSubMacAddressRaw(imi_ssid);
        // Only a 12-character value is shortened; any other length is returned as is.
        if (subMacAddress.length() == 12) {
            //use mac
            subMacAddress = subMacAddress.substring(6);
        }
        return subMacAddress;
    }

    public static String getSubMacAddressRaw(String imi_ssid) {
        return imi_ssid;
    }

    /**
     * PK_pskOrMac
     * get imi_869180020192_867da07d0326  869180020192 867da07d0326
     */
    public static DevSsidInfo getPKMACForSSID(String ssid) {
        // split[0] is assumed to be the prefix; a two-part name whose second part isn't 12
        // characters is out of scope and yields null.
        String[] split = ssid.split("_");
        if (split.length < 2 || (split.length == 2 && split[1].length() != 12)) {
            //not meet the scope
            return null;
        } else if (split.length == 2 && split[1].length() == 12) {
            //old model pk_mac
            return new DevSsidInfo(split[1]);
        }else {
            //product key and mac
            return new DevSsidInfo(split[1], split[2]);
        }
    }

    public static class DevSsidInfo {
        public DevSsidInfo(String productKey, String mac) {
            this.productKey = productKey;
            this.mac = mac;
        }

        public DevSsidInfo(String mac) {
            this.mac = mac;
        }

        public String productKey;
        public String mac;
    }

}
