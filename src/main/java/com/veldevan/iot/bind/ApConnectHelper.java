/*
 * Connects the phone to a device's own Wi-Fi access point and later releases it. The constructor
 * sets up the WifiAutoConnectManager singleton and takes its ConnectivityManager and WifiManager,
 * which every connect and unbind call then reuses. The caller's WifiConnectCallback is handed to
 * WifiDelegateV2, and its callback field carries the registered NetworkCallback that unbindNetwork
 * unregisters. On Android 10 and later, requestApNetwork builds a NetworkRequest for the named
 * SSID and binds the whole process to that network once it appears. supportsQConnect tells callers
 * whether both the device and the app's target SDK allow that path.
 */
package com.veldevan.iot.bind;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.veldevan.common.application.BaseApp;
import com.veldevan.link.telvelia.wifimanager.WifiConnectCallback;
import com.veldevan.link.telvelia.wifimanager.WifiDelegateV2;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiConnectStatusChangeListener;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;
import com.veldevan.link.telvelia.wifimanager.connect.WifiInfo;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.fentaria.loglib.Ilog;

/**
 * Ap 网络连接帮助类
 */
public class ApConnectHelper {
    private final String TAG = "APDeviceConnectHelper";

    private WifiAutoConnectManager autoConnectManager;
    private ConnectivityManager connManager;
    private WifiManager wifiManager;
    private WifiConnectCallback callback;
    private String connectedSsid;
    /**
     * Created lazily by connectWifi from the application context.
     */
    private WifiUtil wifiUtil;

    public ApConnectHelper(Context context, WifiConnectCallback wifiConnectCallback) {
        // init runs first so the singleton is set up with this context before its two managers are
        // read on the next lines.
        WifiAutoConnectManager.getInstance().init(context);
        autoConnectManager = WifiAutoConnectManager.getInstance();
        connManager = autoConnectManager.getConnManager();
        wifiManager = autoConnectManager.getWifiManager();
        this.callback = wifiConnectCallback;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void connectToAPAfterQ(String ssid) {
        connectedSsid = ssid;
        WifiDelegateV2.connectToAPAfterQ(connManager, wifiManager, ssid, "", callback, true, false);
    }

    /**
     * 是否支持 Q 及以上协议的连接方式
     */
    public boolean supportsQConnect(Context context) {
        // Both checks must pass. For example, SDK_INT 30 with targetSdkVersion 28 returns false,
        // and any device below API 29 returns false whatever the target.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && isTargetSdkAtLeastQ(context);
    }

    public void connectToAp(Context context, String ssid, ScanResult scanResult) {
        connectedSsid = ssid;
        // A null scanResult gives empty BSSID and capabilities strings instead of dereferencing
        // null.
        WifiDelegateV2.connectToAP(context, connManager, wifiManager, ssid, "", scanResult == null ? "" : scanResult.BSSID,
                scanResult == null ? "" : scanResult.capabilities, callback, true, false);
    }



    /**
     * 判断当前targetSdk的版本，如果targetSdk>=29，返回true，反之返回false
     */
    public boolean isTargetSdkAtLeastQ(Context context) {
        // Returns false when the context or its ApplicationInfo is null. The target version is
        // logged only on the true path.
        if (context != null && (context.getApplicationInfo() != null) &&
                context.getApplicationInfo().targetSdkVersion >=
                Build.VERSION_CODES.Q) {
            Ilog.i("targetSdkVersion", context.getApplicationInfo().targetSdkVersion + "");
            return true;
        }
        return false;
    }


    /**
     * 连接指定的 WIFI，用于 Android 10 及以上
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void requestApNetwork(ConnectivityManager connManager,
                                        String ssid, String password,
                                        WifiConnectCallback wifiConnectCallback,
                                        boolean isEncrypted, boolean autoPin) {
        // Nothing is requested, and the callback hears nothing, unless isEncrypted is true and a
        // callback exists.
        if (isEncrypted && (wifiConnectCallback != null)) {
            WifiNetworkSpecifier wifiNetworkSpecifier;
            // With autoPin the WPA2 passphrase is part of the specifier; otherwise only the SSID
            // is matched.
            if (autoPin) {
                wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid)
                        .setWpa2Passphrase(password)
                        .build();
            } else {
                wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid)
                        .build();
            }
            // A default request requires INTERNET and TRUSTED. Removing both lets a local access
            // point with no internet connection satisfy the request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            // The NetworkCallback is stored on the caller's callback object so unbindNetwork can
            // later unregister this same instance.
            wifiConnectCallback.callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // Binding the process routes the app's sockets over the AP network before the
                    // caller is told the network is available.
                    connManager.bindProcessToNetwork(network);
                    wifiConnectCallback.onAvailable(network);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    // The request is unregistered and the stored field cleared before forwarding,
                    // so no stale callback is left for unbindNetwork to unregister.
                    connManager.unregisterNetworkCallback(this);
                    wifiConnectCallback.callback = null;
                    wifiConnectCallback.onLost(network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    // Same cleanup as onLost when the system cannot supply a matching network.
                    connManager.unregisterNetworkCallback(this);
                    wifiConnectCallback.callback = null;
                    wifiConnectCallback.onUnavailable();
                }
            };

            connManager.requestNetwork(request, wifiConnectCallback.callback);
        }
    }

    /**
     * 断开网络
     */
    public void unbindNetwork() {
        // Only a NetworkCallback stored in the caller's callback field is unregistered. When none
        // is set, the method still goes on to the bindNetwork call with a null network.
        ConnectivityManager connectivityManager = autoConnectManager.getConnManager();
        if (callback != null) {
            if (callback.callback != null) {
                connectivityManager.unregisterNetworkCallback(callback.callback);
            }
        }
        WifiDelegateV2.bindNetwork(connectivityManager, null);
    }


    /**
     * 连接指定的 WIFI(当前方法未使用)
     */
    private void connectWifi(String ssid, @io.reactivex.annotations.NonNull String bssid,
                             @io.reactivex.annotations.NonNull String pwd, String encryptType, String capabilities) {
        if (wifiUtil == null) {
            wifiUtil = new WifiUtil(BaseApp.getContext());
        }
        Ilog.e(TAG, "onConnect  开始连接 apsSid " + ssid);
        // Any saved configuration for this SSID is removed before connecting, and an empty
        // password is passed.
        wifiUtil.removeWifi(ssid);
        wifiUtil.connectWifi(ssid, "", new OnWifiConnectStatusChangeListener() {
            @Override
            public void onConnect(WifiInfo mWifiInfo) {
                Ilog.i(TAG, "onConnect: " + mWifiInfo.getName() + "  apsSid " + ssid);
                // The log treats a connected name other than the requested SSID as the phone
                // having fallen back to the main Wi-Fi after a timeout.
                if (!TextUtils.equals(ssid, mWifiInfo.getName())) {
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }

            @Override
            public void onStatusChange(boolean isSsidError, int code) {
                switch (code) {
                    case WifiUtil.STATUS_NO_WIFI:
                        Ilog.i(TAG, "错误：设备无Wifi");
                        break;

                    case -2:
                        Ilog.e(TAG, "错误：连接失败");
                        break;

                    case -3:
                        Ilog.i(TAG, "错误：设备已存在相同Wifi配置");
                        break;

                    case WifiUtil.STATUS_CONNECTED:
                        Ilog.i(TAG, "已连接");
                        break;

                    case WifiUtil.STATUS_DISCONNECTED:
                        Ilog.i(TAG, "已断开连接");
                        break;
                }
            }
        });
        wifiUtil.stopScan();
    }

}
