/*
 * Extends the link library's Wi-Fi manager with a receiver, registered in the constructor, for
 * Wi-Fi on/off changes and connection changes. The receiver passes each change to the listener set
 * for it: on/off changes are mapped to State values, connection changes to a boolean. destroy
 * clears both listeners and unregisters the receiver once, so every instance must be destroyed.
 */
package com.veldevan.independent.wifimanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.veldevan.link.telvelia.wifimanager.OnWifiConnectListener;
import com.veldevan.link.telvelia.wifimanager.OnWifiStateChangeListener;
import com.veldevan.link.telvelia.wifimanager.State;

/**
 * The Wi-Fi list of the link library, with what the add-device pages also need: whether Wi-Fi is
 * on, the system's Wi-Fi settings, and listeners for the connection and for Wi-Fi being turned on
 * or off.
 */
public abstract class BaseWifiManager extends com.veldevan.link.telvelia.wifimanager.BaseWifiManager {

    private OnWifiConnectListener mOnWifiConnectListener;
    private OnWifiStateChangeListener mOnWifiStateChangeListener;
    /**
     * Guards unregisterReceiver, which throws if a receiver is unregistered twice.
     */
    private boolean mStateRegistered;

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The listener is read into a local once, so the null check and the call use the
                // same value even if a setter runs in between.
                OnWifiStateChangeListener listener = mOnWifiStateChangeListener;
                if (listener != null) {
                    // A missing state extra becomes WIFI_STATE_UNKNOWN, which maps to
                    // State.UNKNOWN.
                    int wifiState = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE,
                            android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN);
                    listener.onStateChanged(stateOf(wifiState));
                }
            } else if (android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                OnWifiConnectListener listener = mOnWifiConnectListener;
                NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
                // The connect listener hears only whether the network is connected; an intent
                // without NetworkInfo is ignored.
                if (listener != null && info != null) {
                    listener.onConnectChanged(info.isConnected());
                }
            }
        }
    };

    protected BaseWifiManager(Context context) {
        super(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Uses the base class's context. The registration lasts until destroy.
        this.context.registerReceiver(mStateReceiver, filter);
        mStateRegistered = true;
    }

    /**
     * Maps the platform's Wi-Fi state constants to the library's State; any other value gives
     * UNKNOWN.
     */
    private static State stateOf(int wifiState) {
        switch (wifiState) {
            case android.net.wifi.WifiManager.WIFI_STATE_ENABLING:
                return State.ENABLING;
            case android.net.wifi.WifiManager.WIFI_STATE_ENABLED:
                return State.ENABLED;
            case android.net.wifi.WifiManager.WIFI_STATE_DISABLING:
                return State.DISABLING;
            case android.net.wifi.WifiManager.WIFI_STATE_DISABLED:
                return State.DISABLED;
            default:
                return State.UNKNOWN;
        }
    }

    public boolean isOpened() {
        // Gives false when the base class has no WifiManager.
        return manager != null && manager.isWifiEnabled();
    }

    public void startWIFISetting(Activity activity) {
        WifiHelper.startWIFISettingPage(activity);
    }

    public void setOnWifiConnectListener(OnWifiConnectListener listener) {
        mOnWifiConnectListener = listener;
    }

    public void setOnWifiStateChangeListener(OnWifiStateChangeListener listener) {
        mOnWifiStateChangeListener = listener;
    }

    @Override
    public void destroy() {
        mOnWifiConnectListener = null;
        mOnWifiStateChangeListener = null;
        if (mStateRegistered) {
            // The flag is cleared before unregistering, so a second destroy skips the unregister.
            mStateRegistered = false;
            context.unregisterReceiver(mStateReceiver);
        }
        super.destroy();
    }
}
