/*
 * Tells whether the phone can give a location and, if it cannot, sends the user to a settings
 * screen to turn it on. checkGpsProviderEnabled is the test and openLocationSetting is the remedy;
 * the two share no state.
 */
package com.veldevan.comm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location service state, which the phone needs for Wi-Fi scans while binding.
 */
public class GpsUtils {

    /** Whether the GPS or the network location provider is on. */
    public static boolean checkGpsProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so a phone with only network location on still passes. A null
        // LocationManager counts as off instead of throwing.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Opens the system's location settings. */
    public static void openLocationSetting(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // Reached when no activity handles the location settings action, so the user lands on
            // the general settings screen instead.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
