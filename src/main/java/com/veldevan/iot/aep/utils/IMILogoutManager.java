/*
 * Keeps one process-wide logout listener, so code that signals a logout reaches whoever
 * registered. getInstance creates the single instance lazily under a class lock, and notifyLogout
 * does nothing while no listener is set.
 */
package com.veldevan.iot.aep.utils;

import com.veldevan.iot.aep.oa.listener.ILogoutListener;

public class IMILogoutManager {
    private static volatile IMILogoutManager mInstance = null;

    private ILogoutListener mLogoutListener;

    private IMILogoutManager() {
    }

    public static IMILogoutManager getInstance() {
        synchronized (IMILogoutManager.class) {
            if (mInstance == null) {
                synchronized (IMILogoutManager.class) {
                    mInstance = new IMILogoutManager();
                }
            }
        }
        return mInstance;
    }

    public void notifyLogout() {
        if (mLogoutListener != null) {
            mLogoutListener.onLogout();
        }
    }

    /**
     * Only one listener is held; a new call replaces the old one, and null unregisters.
     */
    public void setLogoutListener(ILogoutListener listener) {
        this.mLogoutListener = listener;
    }
}
