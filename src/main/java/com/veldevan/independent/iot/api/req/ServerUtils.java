/*
 * Static helpers that read the default locale and the app's selected server region, and turn the
 * region into a small integer code.
 */
package com.veldevan.independent.iot.api.req;

import android.os.Build;

import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ServerIndex;

import java.util.Locale;

/**
 * 本项目的服务器相关工具类
 */
public class ServerUtils {

    /**
     * 获取国家标示
     */
    public static String getCountry() {
        // Returns the default locale's region code, or an empty string if the locale has none.
        return Locale.getDefault().getCountry();
    }

    /**
     * 获取服务器 code
     */
    public static int getStatisticsServerCode() {

        // 服务器缩写
        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        if (serverIndex == null) {
            // 默认服务器
            return 2;
        }

        String abbreviation = serverIndex.getAbbreviation();
        // CN maps to 2, SG to 1, US to 0 and DE to 3; any other abbreviation falls back to 2, as a
        // null index does. The abbreviation must not be null, because switching on a null String
        // throws NullPointerException.
        switch (abbreviation) {
            case "CN":
                return 2;
            case "SG":
                return 1;
            case "US":
                return 0;
            case "DE":
                return 3;
            default:
                return 2;
        }
    }

    public static String toLanguageTag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Locale.getDefault().toLanguageTag();
        }
        // Before API 21 the tag is built by hand, for example "zh" + "-" + "CN" gives "zh-CN"; an
        // empty country leaves a trailing hyphen, as in "en-".
        return Locale.getDefault().getLanguage().concat("-") + Locale.getDefault().getCountry();
    }
}
