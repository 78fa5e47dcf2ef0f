/*
 * Keeps one process-wide record of the network type. init reads the type at once, then registers a
 * receiver that re-reads it on each connectivity broadcast. getNetType returns the last value, and
 * logout unregisters the receiver; both init and logout are synchronized.
 */
package com.veldevan.comm.network.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.veldevan.comm.network.annotation.NetType;
import com.veldevan.comm.network.utils.Constants;

/**
 * Follows the phone's network while the app runs: init starts listening for connectivity
 * changes and keeps the current network type (a NetType value), logout stops it.
 */
public class NetworkManager {
    private static final NetworkManager DEFAULT = new NetworkManager();
    private Application mApplication;
    private BroadcastReceiver mReceiver;
    /**
     * Volatile because the receiver writes it on the thread that delivers broadcasts, while
     * getNetType may be called from any thread; NONE until init.
     */
    private volatile String mNetType = NetType.NONE;

    public static NetworkManager getDefault() {
        return DEFAULT;
    }

    public synchronized void init(Application application) {
        // A second init is ignored until logout has cleared the receiver.
        if (mReceiver != null) {
            return;
        }
        mApplication = application;
        // Read once before registering, so the value is right even before the first broadcast
        // arrives.
        mNetType = netType(application);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Constants.ANDROID_NET_CHANGE_ACTION.equalsIgnoreCase(intent.getAction())) {
                    mNetType = netType(context);
                    Log.i(Constants.TAG, "network changed: " + mNetType);
                }
            }
        };
        application.registerReceiver(mReceiver, new IntentFilter(Constants.ANDROID_NET_CHANGE_ACTION));
    }

    /** The current network type (a NetType value). */
    public String getNetType() {
        return mNetType;
    }

    public synchronized void logout() {
        if (mReceiver != null) {
            // After logout the last type stays in mNetType and is no longer updated, and init may
            // run again.
            mApplication.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * A connected mobile network whose extra info is "CMWAP" lowercases to contain "cmwap" and
     * gives CMWAP; any other connected non-Wi-Fi network gives CMNET.
     */
    static String netType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        String extra = info.getExtraInfo();
        return extra != null && extra.toLowerCase().contains("cmwap") ? NetType.CMWAP : NetType.CMNET;
    }
}
