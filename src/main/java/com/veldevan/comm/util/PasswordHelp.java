/*
 * Remembers one Wi-Fi name and password per caller-chosen key in a private preferences file.
 * savePassword writes or clears the pair, and readPassword returns it. Each key owns two entries:
 * the key followed by "_ssid" and the key followed by "_password".
 */
package com.veldevan.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Wi-Fi passwords the user chose to keep, by network.
 */
public class PasswordHelp {
    private static final String SP_NAME = "wifi_password_history";
    private static final String SSID_SUFFIX = "_ssid";
    private static final String PASSWORD_SUFFIX = "_password";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** {ssid, password} kept under the key; each "" when nothing is kept. */
    public static String[] readPassword(Context context, String key) {
        SharedPreferences sp = sp(context);
        // Both entries default to "", so a key that was never saved reads the same as one saved
        // with empty strings.
        return new String[]{sp.getString(key + SSID_SUFFIX, ""), sp.getString(key + PASSWORD_SUFFIX, "")};
    }

    /** Keeps the network and password under the key, or forgets them when not remember. */
    public static void savePassword(Context context, String key, String password, String ssid, boolean remember) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (remember) {
            editor.putString(key + SSID_SUFFIX, ssid).putString(key + PASSWORD_SUFFIX, password);
        } else {
            // Both entries are removed together, so a later readPassword returns {"", ""}.
            editor.remove(key + SSID_SUFFIX).remove(key + PASSWORD_SUFFIX);
        }
        // apply writes to disk in the background. The in-memory preferences change at once, so a
        // readPassword right after this call already sees the change.
        editor.apply();
    }
}
