/*
 * A callback with one no-argument method, run when a sign-out happens.
 */
package com.veldevan.iot.aep.oa.listener;

/**
 * Hears that the user signed out (IMILogoutManager.notifyLogout).
 */
public interface ILogoutListener {
    void onLogout();
}
