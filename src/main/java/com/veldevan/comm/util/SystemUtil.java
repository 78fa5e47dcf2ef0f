/*
 * Reads one value from the application's manifest meta-data by key and turns it into text. It
 * returns "" whenever no value can be found.
 */
package com.veldevan.comm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts of the installed app.
 */
public class SystemUtil {

    /** The meta-data value under the key in the application's manifest, or "" when absent. */
    public static String getChannel(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all. Both that case and
            // a missing key end in "".
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf accepts any stored type, so a value held as the number 100 comes
                // back as "100".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // fall through
        }
        return "";
    }
}
