/*
 * Turns Android Wi-Fi broadcasts into callbacks on a single registered observer, with every member
 * static so the receiver and observer are shared by all callers. registerReceiver stores the
 * observer and registers the static receiver, and unRegisterReceiver removes it again. onReceive
 * sorts each broadcast by action: Wi-Fi off or unknown and authentication errors go straight to
 * onStatusChange, while network-state changes go through handleDetailedState. The Wi-Fi-connected
 * callback is posted to a thread pool, and the other callbacks run on the thread that delivers the
 * broadcast. getSSID stands apart and reads the current SSID directly from WifiManager.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;

public class NetworkChange {

    public static final String TAG = "NetworkChange";

    /**
     * Shared by all static methods; a later registerReceiver call replaces it, and every notify
     * path checks it for null first.
     */
    private static NetStateChangeObserver observer;
    /**
     * Set once a registration has been made, so unRegisterReceiver only tries to unregister after
     * that.
     */
    private static boolean registered = false;

    /**
     * Keeps no state; all behaviour lives in the static members.
     */
    public NetworkChange(Context aContext) {
    }

    /**
     * Static so that the same instance is passed to both registerReceiver and unregisterReceiver,
     * which is needed for unregistering to work.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { //wifi打开与否
                // Any value other than enabled (enabling, disabling, disabled, or the UNKNOWN
                // default when the extra is missing) is reported as ERROR_DEVICE_NOT_HAVE_WIFI.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                } else {
                    if (observer != null)
                        observer.onStatusChange(NetStateChangeObserver.ERROR_DEVICE_NOT_HAVE_WIFI);
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//网络状态改变
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                handleDetailedState(info.getDetailedState());
            } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {//网络连接上与否
                // The fallback 123 differs from ERROR_AUTHENTICATING, so a broadcast without the
                // extra triggers no callback.
                int linkwifistate = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 123);
                if (linkwifistate == WifiManager.ERROR_AUTHENTICATING) {
                    //密码错误
                    if (observer != null)
                        observer.onStatusChange(NetStateChangeObserver.ERROR_PASSWORD);
                }
            }
        }
    };

    /**
     * CONNECTED, DISCONNECTED and FAILED notify the observer and return early; the other listed
     * states only log a label; unlisted states return without logging.
     */
    private static void handleDetailedState(NetworkInfo.DetailedState state) {
        String stateText = "";
        if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
            stateText = "认证中";
        } else if (state == NetworkInfo.DetailedState.BLOCKED) {
            stateText = "阻塞";
        } else if (state == NetworkInfo.DetailedState.CONNECTED) {
            stateText = "连接成功";
            logDebug(stateText);
            notifyWifiConnect();
            return;
        } else if (state == NetworkInfo.DetailedState.CONNECTING) {
            stateText = "连接中: " + WifiAutoConnectManager.getInstance().getSSID();
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
            notifyDisconnect();
            return;
        } else if (state == NetworkInfo.DetailedState.DISCONNECTING) {
            stateText = "断开连接中";
        } else if (state == NetworkInfo.DetailedState.FAILED) {
            // FAILED is sent as its enum ordinal, so observers receive a non-negative code,
            // distinct from the negative ERROR_ constants.
            notifyStatusChange(NetworkInfo.DetailedState.FAILED.ordinal());
            return;
        } else if (state == NetworkInfo.DetailedState.IDLE) {
            stateText = "idle";
        } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            stateText = "obtaining ip addr";
        } else if (state == NetworkInfo.DetailedState.SCANNING) {
            stateText = "搜索中";
        } else if (state == NetworkInfo.DetailedState.SUSPENDED) {
            stateText = "suspended";
        } else {
            return;
        }
        logDebug(stateText);
    }

    /**
     * 注册网络连接监听广播
     */
    public static void registerReceiver(Context mAppCt, NetStateChangeObserver aObserver) {
        observer = aObserver;
        IntentFilter filter = new IntentFilter();
        // A broadcast carrying this action matches no branch in onReceive and is ignored.
        filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mAppCt.registerReceiver(receiver, filter);
        registered = true;
    }

    /**
     * 反注册网络连接监听广播
     */
    public static void unRegisterReceiver(Context mAppCt) {
        try {
            if (registered) {
                // Unregisters through the application context; an exception, such as the one
                // unregisterReceiver throws when the receiver isn't registered there, is logged
                // instead of being thrown.
                mAppCt.getApplicationContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "unRegisterReceiver " + e.toString());
        }
    }

    public static String getSSID(Context mAppCt) {
        WifiManager wifiManager = (WifiManager) mAppCt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // No Wi-Fi name known (not connected) gives "".
        if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // 去掉SSID两端的引号
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            // e.g. "\"Home\"" becomes Home; a hex-encoded SSID comes without quotes and stays.
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * onStatusChange receives either a negative ERROR_ constant or a DetailedState ordinal, for
     * example FAILED's ordinal.
     */
    public interface NetStateChangeObserver {
        int ERROR_PASSWORD = -11;
        int ERROR_DEVICE_NOT_HAVE_WIFI = -1;

        void onWifiConnect();

        void onDisconnect();

        void onMobileConnect();

        void onStatusChange(int status);
    }

    private static void notifyStatusChange(final int status) {
        if (observer != null) {
            observer.onStatusChange(status);
        }
    }

    private static void notifyWifiConnect() {
        // Unlike the other notifications, this one runs asynchronously on the shared pool. The
        // observer field is read when the task runs, so a newer observer may receive it.
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onWifiConnect();
                }
            }
        });
    }

    private static void notifyDisconnect() {
        if (observer != null) {
            observer.onDisconnect();
        }
    }

    private static void notifyMobileConnect() {
        if (observer != null) {
            observer.onMobileConnect();
        }
    }

    private static void logDebug(final String s) {
        Log.d(TAG, s);
    }
}
