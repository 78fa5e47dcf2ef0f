/*
 * Bind completion: success gives a did, and failure comes either as id, message and ssid or as an
 * Exception.
 */
package com.veldevan.link.telvelia.callback;

public interface OnBindDeviceCompletedListener {
    void onSuccess(String did);

    void onFailed(int id, String message, String ssid);

    void onFailed(Exception e);
}
