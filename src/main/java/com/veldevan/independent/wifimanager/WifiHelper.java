/*
 * Sends the user to the platform's Wi-Fi settings screen by starting a plain settings intent from
 * the given activity.
 */
package com.veldevan.independent.wifimanager;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's Wi-Fi settings.
 */
public class WifiHelper {

    public static void startWIFISettingPage(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
