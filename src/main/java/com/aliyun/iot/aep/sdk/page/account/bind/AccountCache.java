/*
 * Only create builds one, passing the application context instead of the caller's, so a screen's
 * Activity is never handed to the cache.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;

/**
 * Cache of the bound-account screens: the two-level DiskMemoryCache of the app.
 */
public class AccountCache extends DiskMemoryCache {

    private AccountCache(Context context) {
        super(context);
    }

    public static AccountCache create(Context context) {
        return new AccountCache(context.getApplicationContext());
    }
}
