/*
 * Gathers what identifies the device and the app in reports: the install id comes from the log
 * library's Utils, and getDeviceInfos builds a fresh map of build and package facts.
 */
package com.telvelia.statistics.main.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts of the phone and app that go with every statistics report.
 */
public class Utils {

    /** The id of this installation, the same one the app's logs carry. */
    public static String getDeviceIdInner() {
        return com.fentaria.loglib.utils.Utils.getDeviceIdInner();
    }

    /** Brand, model and system of the phone, and the app's version. */
    public static Map<String, String> getDeviceInfos(Context context) {
        Map<String, String> infos = new HashMap<>();
        // String.valueOf turns a null build field into the text "null" rather than leaving the key
        // out.
        infos.put("brand", String.valueOf(Build.BRAND));
        infos.put("model", String.valueOf(Build.MODEL));
        infos.put("os", "Android");
        infos.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        infos.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        // When the package lookup fails, the map is returned without appVersion.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            infos.put("appVersion", String.valueOf(info.versionName));
        } catch (PackageManager.NameNotFoundException ignored) {
            // no version to add
        }
        return infos;
    }
}
