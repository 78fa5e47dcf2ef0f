/*
 * Builds web page addresses by joining a host constant with fixed paths.
 */
package com.veldevan.independent.http;

import android.text.TextUtils;

import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

/**
 * Addresses of the maker's web pages that the app opens in its browser pages.
 */
public class URlConstants {

    /**
     * The cloud storage shop's first page.
     */
    public static final String CLOUD_BUY_MAIN_PAGE = IMIServerConfigApi.HOST_URL_CENTRAL_WEB_CN_releaseUrl + "cloudStorage/index.html";

    /**
     * A page of the cloud storage shop, such as one combo; no page is the first page.
     */
    public static String getCloudComboUrl(String page) {
        if (TextUtils.isEmpty(page)) {
            return CLOUD_BUY_MAIN_PAGE;
        }
        // Any other page goes after a #/ fragment, so the page "combo" gives the main page address
        // followed by #/combo.
        return CLOUD_BUY_MAIN_PAGE + "#/" + page;
    }
}
