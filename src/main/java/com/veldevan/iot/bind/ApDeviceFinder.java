/*
 * Polls Wi-Fi scan results for access points broadcast by devices of one model, reports which
 * device was found, and connects to its AP. startScan runs an RxJava timer every five seconds,
 * observed on the main thread. Each tick refreshes the scan, filters SSIDs by model through
 * parseApDevices, and passes matches to handleDiscoveredAp, which stops the timer and reports
 * either one address or a list. connectAp then builds the device's SSID and connects through an
 * ApConnectHelper, forwarding network events to the ApConnectorListener. disconnect stops scanning
 * and, when passed false, also releases the network.
 */
package com.veldevan.iot.bind;

import android.net.Network;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.link.telvelia.wifimanager.WifiConnectCallback;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.veldevan.link.utils.Utils;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApDeviceFinder {
    private static final String TAG = "a";
    private final String deviceModel;
    private final ApConnectorListener callback;
    /**
     * Scan period in seconds. A scan with no target address waits twice timeoutSeconds before
     * giving up.
     */
    private final int scanIntervalSeconds = 5;
    private int timeoutSeconds = 10;
    /**
     * Each timer tick writes scanIntervalSeconds times the tick index here.
     */
    private int elapsedSeconds;

    private BaseWifiManager wifiManager;
    /**
     * The one active timer subscription; cancelScan disposes it but keeps the reference.
     */
    private Disposable scanDisposable;
    private ApConnectHelper connectHelper;
    /**
     * Set while a connection attempt is pending or established; connectAp starts nothing new while
     * it is non-null.
     */
    private WifiConnectCallback connectCallback;


    /**
     * Results delivered to the finder's owner. onConnectFailed and onUnavailable2 follow the
     * connect callback's onFailed and onUnavailable.
     */
    public interface ApConnectorListener {
        void onNetworkAvailable(Network wifiNetwork);

        void onDeviceFound(String model, String mac);

        void onDevicesFound(String model, String address, List<DeviceInfo> scanDeviceList);

        void onConnectFailed();

        void onUnavailable2();

    }

    public ApDeviceFinder(String deviceModel, ApConnectorListener callback) {
        this.deviceModel = deviceModel;
        this.callback = callback;
        // The scanner is created here from the application context, so startScan can run right
        // after construction.
        initWifiManager();
    }

    private void notifyConnectFailed() {
        if (callback != null) {
            callback.onConnectFailed();
        }
    }

    private void notifyUnavailable() {
        if (callback != null) {
            callback.onUnavailable2();
        }
    }

    private void handleDiscoveredAp(String addressMac, IDeviceLinkManager.IDeviceScanListener listener) {
        // Reads the latest scan list on each tick. An empty filtered list returns without stopping
        // the timer, so the next tick tries again.
        List<IWifi> wifiList = wifiManager.getWifi();
        List<DeviceInfo> deviceInfoList = parseApDevices(wifiList);
        Ilog.d(TAG, "handleDisCoverAp deviceInfoList: " + deviceInfoList);
        if (ILCheckUtils.isEmpty(deviceInfoList)) {
            return;
        }

        // The timer stops as soon as any matching AP is seen, so even the empty-address return
        // below ends the search without any callback.
        cancelScan();
        // With an empty address and a null listener this falls to the else branch, where a null
        // addressMac matches no short MAC.
        if ((TextUtils.isEmpty(addressMac)) && listener != null) {
            listener.onDeviceFound(deviceInfoList);
        } else {
            // With one match, the SSID's short address is reported, or the full addressMac when it
            // ends with that short form. For addressMac "001122A1B2" and SSID part "A1B2", the
            // report carries "001122A1B2".
            if (deviceInfoList.size() == 1) {
                String address = deviceInfoList.get(0).getAddress();
                if (TextUtils.isEmpty(address)) {
                    return;
                }
                if (addressMac != null && addressMac.endsWith(address)) {
                    address = addressMac;
                }
                notifyDeviceFound(deviceModel, address);
            } else {
                // With several matches, the first whose short address occurs in addressMac is
                // reported alone with addressMac. If none does, the whole list goes out with
                // addressMac, which may be null.
                for (DeviceInfo deviceInfo : deviceInfoList) {
                    if (addressMac != null && addressMac.contains(deviceInfo.getAddress())) {
                        notifyDeviceFound(deviceModel, addressMac);
                        return;
                    }
                }
                notifyDevicesFound(deviceModel, addressMac, deviceInfoList);
            }
        }
    }

    private void initWifiManager() {
        if (wifiManager == null) {
            wifiManager = (BaseWifiManager) WifiManager.create(BaseApp.getContext());
        }
    }

    private List<DeviceInfo> parseApDevices(List<IWifi> wifiList) {
        // Keeps only SSIDs that contain the string Utils.getAPSSid returns for the model with a
        // null MAC and that split on underscores into at least three parts. For example,
        // "P_M1_A1B2" gives model "M1" and address "A1B2"; parts after the third are ignored.
        List<DeviceInfo> list = new ArrayList<>();
        for (int i = 0; i < wifiList.size(); i++) {
            IWifi wifi = wifiList.get(i);
            String name = wifi.name();
            if (!name.contains(Utils.getAPSSid(deviceModel, null))) {
                continue;
            }
            String[] split = name.split("_");
            if (split.length < 3) {
                Ilog.e(TAG, "scanDevDiscoveryAP startScan ssid error ");
                continue;
            }

            String model = split[1];
            String mac = split[2];
            Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + wifi + " split devInfo " + Arrays.toString(split));
            // The SSID's model part must equal deviceModel exactly, so a name that only contains
            // the model string elsewhere is rejected here.
            if (!TextUtils.equals(model, deviceModel)) {
                Ilog.e(TAG, "不是需要连接的设备  " + model);
                continue;
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setAddress(mac);
            deviceInfo.setModel(model);
            list.add(deviceInfo);
        }
        return list;
    }

    private void cancelScan() {
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
    }

    public void startScan(final String addressMac, final IDeviceLinkManager.IDeviceScanListener listener) {
        Ilog.d(TAG, "checkDiscoverAp addressMac:" + addressMac);
        // 默认多扫描十秒
        final int scanTimeoutSeconds = TextUtils.isEmpty(addressMac) ? timeoutSeconds * 2 : timeoutSeconds;
        // A new call disposes the previous subscription before starting another, so only one
        // scan runs at a time.
        cancelScan();
        // Ticks fire at 0, 5, 10 and so on seconds. With an address the timeout is 10, so ticks 0
        // and 1 search and tick 2 ends the scan; without one it is 20, giving four searches before
        // tick 4 ends it. modifyWifi runs on every tick, including the last.
        scanDisposable = Observable.interval(0, scanIntervalSeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // 累计已扫描的秒数
                    elapsedSeconds = (int) (scanIntervalSeconds * aLong);
                    wifiManager.modifyWifi();
                    // 超时仍未找到设备时，通知并停止扫描
                    if (elapsedSeconds >= scanTimeoutSeconds) {
                        if (listener != null) {
                            // A null list tells the scan listener the timeout passed with no
                            // device; the ApConnectorListener is not notified.
                            listener.onDeviceFound(null);
                        }
                        cancelScan();
                    } else {
                        handleDiscoveredAp(addressMac, listener);
                    }
                });
    }

    public boolean connectAp(@NonNull String model, String addressMac, ScanResult scanResult) {
        // The SSID is rebuilt from the model and the shortened MAC from Utils.getSubMacAddress. A
        // call made while connectCallback is set starts nothing, yet true is returned in every
        // case.
        String apsSid = Utils.getAPSSid(model, Utils.getSubMacAddress(addressMac));
        Ilog.i(TAG, "connectDevAp apsSid: " + apsSid);
        if (connectCallback == null) {
            connectCallback = new WifiConnectCallback() {
                @Override
                public void onAvailable(Network wifiNetwork) {
                    super.onAvailable(wifiNetwork);
                    Ilog.i(TAG, " onAvailable  network " + wifiNetwork);
                    notifyNetworkAvailable(wifiNetwork);
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    Ilog.i(TAG, " onFailed .");
                    // Clearing the callback on failure or unavailability lets the next connectAp
                    // call start a fresh attempt.
                    connectCallback = null;
                    notifyConnectFailed();
                }

                @Override
                public void onLost(Network wifiNetwork) {
                    super.onLost(wifiNetwork);
                    Ilog.i(TAG, " onLost " + wifiNetwork);
                    // Loss only unbinds the network. connectCallback stays set, so later connectAp
                    // calls return without reconnecting until disconnect(false) clears it.
                    connectHelper.unbindNetwork();
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Ilog.i(TAG, " onUnavailable ");
                    connectCallback = null;
                    notifyUnavailable();
                }
            };
            // The helper is built once and reused by later attempts until disconnect(false) clears
            // it.
            if (connectHelper == null) {
                connectHelper = new ApConnectHelper(BaseApp.getContext(), connectCallback);
            }
            connectHelper.connectToAp(BaseApp.getContext(), apsSid, scanResult);
        }

        return true;
    }

    public void disconnect(boolean disconnectAp) {
        cancelScan();
        // Passing true only stops the scan and keeps the current AP connection. Passing false also
        // unbinds through the helper and clears both the helper and the callback, so connectAp can
        // start over.
        if (disconnectAp) {
            return;
        }
        if (connectHelper != null) {
            connectHelper.unbindNetwork();
            connectHelper = null;
        }
        connectCallback = null;
    }

    private void notifyNetworkAvailable(Network network) {
        if (callback != null) {
            callback.onNetworkAvailable(network);
        }
    }

    private void notifyDeviceFound(String model, String addressMac) {
        if (callback != null) {
            callback.onDeviceFound(model, addressMac);
        }
    }

    private void notifyDevicesFound(String model, String addressMac, List<DeviceInfo> deviceInfoList) {
        if (callback != null) {
            callback.onDevicesFound(model, addressMac, deviceInfoList);
        }
    }


}
