/*
 * Reads this app's version from PackageManager, falling back to 0 or an empty string, and opens
 * the app's store listing.
 */
package com.veldevan.link.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用版本和应用市场
 */
public class ApkUtil {

    /**
     * Flags 0 ask for the basic package info only; null comes back when the package is not found.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is the deprecated int field. The fallback 0 means callers can't tell a
        // lookup failure from a real code 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Opens this app's page in an app store; throws ActivityNotFoundException when none is
     * installed.
     */
    public static void gotoScore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // This flag is needed when context is not an Activity, for example the application
        // context; otherwise startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
