/*
 * Declares a single no-argument callback, onLogoutListener, for implementers to receive.
 */
package com.veldevan.automationmodule.listener;

public interface ILogoutListener {
    void onLogoutListener();
}
