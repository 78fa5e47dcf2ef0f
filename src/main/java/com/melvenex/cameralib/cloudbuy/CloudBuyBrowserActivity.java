/*
 * Opens the cloud storage purchase web page for one camera, starting at the main purchase page
 * unless another URL is given. The device is carried in the intent and handed to the JavaScript
 * mapping when the browser asks for it.
 */
package com.melvenex.cameralib.cloudbuy;

import android.content.Context;
import android.content.Intent;

import com.veldevan.base.browser.BaseBrowserActivity;
import com.veldevan.base.browser.BaseJsMapping;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.http.URlConstants;

/**
 * The cloud storage purchase page of one camera: the web page talks to the app through
 * CloudByJsMapping (requests, token, payment).
 */
public class CloudBuyBrowserActivity extends BaseBrowserActivity {

    public static final String INTENT_KEY_DEVICE_INFO = "key_device_deviceinfo";

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        return createIntent(context, deviceInfo, URlConstants.CLOUD_BUY_MAIN_PAGE);
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, String url) {
        Intent intent = new Intent(context, CloudBuyBrowserActivity.class);
        intent.putExtra(INTENT_KEY_WEB_URL, url);
        // The device is stored as a parcelable extra; getBaseJsMapping reads it back under the
        // same key.
        intent.putExtra(INTENT_KEY_DEVICE_INFO, deviceInfo);
        return intent;
    }

    @Override
    public BaseJsMapping getBaseJsMapping() {
        // Relies on the page having been started through createIntent; without the extra the
        // mapping gets a null device.
        DeviceInfo deviceInfo = getIntent().getParcelableExtra(INTENT_KEY_DEVICE_INFO);
        return new CloudByJsMapping(deviceInfo);
    }
}
