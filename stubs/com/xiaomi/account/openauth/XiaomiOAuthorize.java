// Stand-in for the Xiaomi account OAuth SDK. There is no Xiaomi account app or account here, so
// every authorization answers with an XMAuthericationException saying so.
package com.xiaomi.account.openauth;

import android.app.Activity;

public class XiaomiOAuthorize {

    private long appId;
    private String redirectUrl;
    private boolean keepCookies;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        this.keepCookies = keepCookies;
        return this;
    }

    /**
     * The activity and the settings above go unused, and no authorization screen opens as it does
     * in the library.
     */
    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        return () -> {
            throw new XMAuthericationException("no Xiaomi account on this device");
        };
    }
}
