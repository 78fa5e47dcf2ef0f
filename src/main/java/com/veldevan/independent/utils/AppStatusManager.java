/*
 * Holds one process-wide status, which stays STATUS_FORCE_KILLED until something sets it.
 */
package com.veldevan.independent.utils;

/**
 * The state of the app process: until the splash page sets it, the process was started without
 * it (for example restored by the system after being killed).
 */
public class AppStatusManager {

    /**
     * The process runs without having passed the splash page.
     */
    public static final int STATUS_FORCE_KILLED = -1;
    /**
     * The splash page ran in this process.
     */
    public static final int STATUS_NORMAL = 2;

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    /**
     * The singleton is created with the class, so every new process starts with
     * STATUS_FORCE_KILLED.
     */
    private int mAppStatus = STATUS_FORCE_KILLED;

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    private AppStatusManager() {
    }

    public int getAppStatus() {
        return mAppStatus;
    }

    /**
     * Any int is accepted; there is no check against the two constants.
     */
    public void setAppStatus(int appStatus) {
        mAppStatus = appStatus;
    }
}
