/*
 * Reads the running app's own version code and name from PackageManager, falling back to 0 or an
 * empty string when the lookup fails. It also sends the user to the app market page for this
 * package. Both version getters go through packageInfo, which turns a failed lookup into null so
 * that callers never see the exception.
 */
package com.veldevan.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用版本与应用市场
 */
public class ApkUtil {

    /**
     * 当前应用的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 当前应用的 versionName，取不到时为空串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 打开应用市场中本应用的页面去评分；没有应用市场时不做任何事
     */
    public static void gotoScore(Activity activity) {
        // The market: scheme is handled by whatever installed app claims it. When no app does,
        // startActivity throws ActivityNotFoundException, which is only printed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no optional data; the getters need only the basic version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
