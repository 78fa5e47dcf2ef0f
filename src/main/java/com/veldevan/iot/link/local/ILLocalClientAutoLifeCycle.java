/*
 * Keeps a local camera link in step with Wi-Fi. init stores the expected SSID and registers a
 * connectivity receiver. On each broadcast the receiver either releases the native camera when
 * Wi-Fi is gone, or connects to the device in the background when the current SSID equals the
 * stored one. release unregisters the receiver and can be called before init or more than once,
 * because it returns early when nothing is registered.
 */
package com.veldevan.iot.link.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.telvelia.wifimanager.NetworkChange;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;

import java.util.regex.Pattern;

/**
 * @ClassName ILLocalClientAutoLifeCycle
 * @Description wifi生命周期[ wifi连上链接，wifi断开断连]
 */

public class ILLocalClientAutoLifeCycle {

    private static final String TAG = "ILLocalClientAutoLifeCycle";

    private String mSsid;

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Matches the whole SSID against the pattern: the prefix, exactly eleven letters or digits, an
     * underscore, then at least one more character. For example, imi_A1B2C3D4E5F_cam matches,
     * while imi_A1B2_cam fails on the eleven-character part.
     */
    public static boolean checkLocalSSID(String ssid) {
        String pattern = "imi_[a-zA-Z0-9]{11}_.+";
        return Pattern.matches(pattern, ssid);
    }

    /**
     * Returns true only when the active network is Wi-Fi and is available; a missing context, no
     * active network or an active mobile network all give false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return activeNetInfo.isAvailable();
        }
        return false;
    }

    private void registerReceiverConnectivity() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    String curSssid = NetworkChange.getSSID(BaseApp.getContext());
                    boolean wifiConnected = isWifiConnected(BaseApp.getContext());
                    boolean alreadyConnect = ILLocalAVAPIs.isAlreadyConnect();
                    boolean isMatch = checkLocalSSID(curSssid);
                    Log.d(TAG, "onReceive: " + " wifiConnected" + wifiConnected
                            + " alreadyConnect " + alreadyConnect
                            + "isMatch :" + isMatch
                            + "curSssid " + curSssid + "mSsid " + mSsid);
                    // 连上局域网的wifi：进行连接设备
                    if (!wifiConnected) {
                        Log.d(TAG, "onReceive: 监听进行断开");
                        // wifi断开时释放本地连接
                        ILJniLocalCamera.getInstance().release();
                        return;
                    }
                    // TextUtils.equals compares without failing on null, so the connect runs only
                    // when the joined network is the SSID passed to init. The connect is submitted
                    // to the thread pool because onReceive runs on the main thread.
                    if (TextUtils.equals(curSssid, mSsid)) {
                        Log.d(TAG, "onReceive:监听进行连接");
                        // 连接设备
                        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> connectLocalDevice());
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApp.getApplication().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private static void connectLocalDevice() {
        ILLocalAVAPIs.connect(ILJniLocalCamera.host, ILJniLocalCamera.password);
    }

    public void init(String ssid) {
        mSsid = ssid;
        registerReceiverConnectivity();
    }

    public void release() {
        if (mBroadcastReceiver == null) return;
        BaseApp.getApplication().unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
    }
}
