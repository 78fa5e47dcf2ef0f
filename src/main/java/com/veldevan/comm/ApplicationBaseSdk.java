/*
 * Base for SDK modules that keeps the Context given to onInit and uses it to tell whether code
 * runs in the app's main process. onInit must run before getMyProcessName or isMainProcess, since
 * both read mContext. onDestroy is left to subclasses.
 */
package com.veldevan.comm;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public abstract class ApplicationBaseSdk implements IBaseSdk {

    public Context mContext;

    public String getMyProcessName() {
        int pid = android.os.Process.myPid();
        // 获取ActivityManager
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取已经运行的进程列表
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Reached when no running-process entry has this pid; isMainProcess then compares null
        // with the package name and gets false.
        return null;
    }

    public boolean isMainProcess() {
        String packageName = mContext.getPackageName();
        String processName = getMyProcessName();
        // True only when the current process name equals the package name.
        return TextUtils.equals(processName, packageName);
    }

    @Override
    public void onInit(Context context) {
        this.mContext = context;
    }
}
