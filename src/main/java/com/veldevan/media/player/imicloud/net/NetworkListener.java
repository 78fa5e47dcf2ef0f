/*
 * Connectivity callbacks without parameters, so an implementer learns only what kind of change
 * happened, never which network it was.
 */
package com.veldevan.media.player.imicloud.net;

public interface NetworkListener {
    void onAvailable();

    void onUnConnected();

    void onWifiConnected();

    void onMobileConnected();

    void onNetworkType();
}
