/*
 * Opens the code-choose and serve-code-choose pages through Router for a result, putting the
 * caller's cached code in a Bundle. Each page has two methods that differ only in request code, so
 * the caller's onActivityResult can tell which entry started it: 2001 and 2000 for toCodeChoose,
 * 2002 and 2003 for toServeCodeChoose.
 */
package com.veldevan.iot.aep.utils;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;

public class RouterKey {

    /**
     * Private, so only these methods write it; the opened page must read the same string to get
     * the cached code.
     */
    private final static String KEY_COUNTRY_CODE_CACHE = "key_country_code_cache";
    public final static String KEY_COUNTRY_RESULT = "key_country_result";
    /**
     * The "_NULL" codes open the same page as their plain partners; only the code the caller gets
     * back differs.
     */
    public final static int REQUEST_SERVE_CHOOSE_CODE_NULL = 2000;
    public final static int REQUEST_SERVE_CHOOSE_CODE = 2001;
    public final static int REQUEST_SERVE_CHOOSE_COUNTRY_CODE = 2002;
    public final static int REQUEST_SERVE_CHOOSE_COUNTRY_CODE_NULL = 2003;

    public static void toCodeChoose(Activity origin, String cacheCode) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COUNTRY_CODE_CACHE, cacheCode);
        // The result returns to origin with REQUEST_SERVE_CHOOSE_CODE as its request code.
        Router.getInstance().toUrlForResult(origin, "link://app/pages/toCodeChoose", REQUEST_SERVE_CHOOSE_CODE, bundle);
    }

    public static void toCodeChooseNull(Activity origin, String cacheCode) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COUNTRY_CODE_CACHE, cacheCode);
        Router.getInstance().toUrlForResult(origin, "link://app/pages/toCodeChoose", REQUEST_SERVE_CHOOSE_CODE_NULL, bundle);
    }

    public static void toServeCodeChoose(Activity origin, String cacheCode) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COUNTRY_CODE_CACHE, cacheCode);
        Router.getInstance().toUrlForResult(origin, "link://app/pages/toServeCodeChoose", REQUEST_SERVE_CHOOSE_COUNTRY_CODE, bundle);
    }

    public static void toServeCodeChooseNull(Activity origin, String cacheCode) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COUNTRY_CODE_CACHE, cacheCode);
        Router.getInstance().toUrlForResult(origin, "link://app/pages/toServeCodeChoose", REQUEST_SERVE_CHOOSE_COUNTRY_CODE_NULL, bundle);

    }
}
