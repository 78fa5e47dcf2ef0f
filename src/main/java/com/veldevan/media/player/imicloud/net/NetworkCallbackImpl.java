/*
 * Adapts the platform's ConnectivityManager.NetworkCallback events to the simpler NetworkListener
 * passed in at construction. Availability goes straight to onAvailable. Both unavailability and
 * loss are reported as onUnConnected. A connected state is reported only when the system marks the
 * network as validated, and Wi-Fi is told apart from every other transport.
 */
package com.veldevan.media.player.imicloud.net;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import com.fentaria.loglib.Ilog;

@SuppressLint("NewApi")
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    /**
     * Final and set once, so every callback reports to the same listener; passing null makes the
     * first callback throw NullPointerException.
     */
    private final NetworkListener networkListener;

    public NetworkCallbackImpl(final NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    /**
     * 网络可用的回调
     */
    @Override
    public void onAvailable(@NonNull Network network) {
        networkListener.onAvailable();
    }

    /**             * 当建立网络连接时，回调连接的属性
     */
    @Override
    public void onCapabilitiesChanged(@NonNull Network network,
            @NonNull NetworkCapabilities networkCapabilities) {
        Ilog.i("onCapabilitiesChanged: ", "NetworkCapabilities " + networkCapabilities);
        // onCapabilitiesChanged can fire many times for one network, so the listener may get the
        // same connected call repeatedly. Nothing is reported until NET_CAPABILITY_VALIDATED is
        // set. After that, any transport other than Wi-Fi (cellular, ethernet, VPN) is reported as
        // mobile.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            // 判断网络是否可用
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // WIFI网络
                networkListener.onWifiConnected();
            } else {
                // 流量网络
                networkListener.onMobileConnected();
            }
        }
    }

    // 网络不可用的回调
    @Override
    public void onUnavailable() {
        networkListener.onUnConnected();
    }
    /**             * 网络丢失的回调
     */
    @Override
    public void onLost(@NonNull Network network) {
        networkListener.onUnConnected();
    }
}
