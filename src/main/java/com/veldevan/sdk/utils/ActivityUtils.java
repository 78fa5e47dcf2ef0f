/*
 * Tells whether the code runs in the app's main process.
 */
package com.veldevan.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * 进程与页面工具
 */
public class ActivityUtils {

    /**
     * 是否主进程：当前进程名与包名相同
     */
    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // The main process is the one whose name equals the package name, so a process
                // such as "<package>:push" gives false. A missing ActivityManager, a null process
                // list, or an own pid not found in the list also gives false.
                return TextUtils.equals(process.processName, context.getPackageName());
            }
        }
        return false;
    }
}
