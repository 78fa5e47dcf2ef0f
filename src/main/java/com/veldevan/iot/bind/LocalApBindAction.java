/*
 * Binds a device through its Wi-Fi access point. action either starts the local bind right away,
 * when the phone is already on a device AP, or has ApDeviceFinder scan for the AP. onScanResult
 * then joins a single hit, lets the UI pick among several via chooseAp, or waits for the user to
 * join by hand, which a Wi-Fi broadcast receiver watches for. Once on the AP, startLocalBind
 * registers with the local camera client, connects if needed and sends the start-bind request;
 * onMessage turns the matching reply into a bind success. stop() nulls the callback and releases
 * the listeners and the AP connection.
 */
package com.veldevan.iot.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.binding.response.BindAckParser;
import com.veldevan.iot.binding.response.DeviceBindInfo;
import com.veldevan.iot.wifi.DeviceApSsidUtil;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.BaseTcpAck;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.jni.CMDs;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

public class LocalApBindAction implements IDevBindAction {

    private static final String TAG = "g";

    /**
     * 超时配网时间
     */
    private static final int BIND_TIMEOUT_MS = 120000;

    /**
     * Must be set through setBindDeviceCallback before action, which calls onBinding on it without
     * a null check. stop() nulls it, so later callbacks that check for null report nothing.
     */
    private IDeviceLinkManager.IBindDeviceCallback bindCallback;
    /**
     * Set by stop() and cleared by action; only notifyBindSuccess consults it.
     */
    private boolean stopped;

    /**
     * Created anew on each action for the model's product key. stop() disconnects and nulls it,
     * which also makes a late AP selection from the UI a no-op.
     */
    private ApDeviceFinder apConnector;
    private String productKey;
    private String apAddress;
    private String ssid;
    /**
     * Message id returned by the start-bind request; onMessage passes it to both ack parsers so
     * replies can be matched to this request.
     */
    private int startBindMsgId;

    /**
     * The device passed to action. Its model is matched against the joined SSID, and its name and
     * MAC are filled in from the start-bind reply.
     */
    private DeviceInfo deviceInfo;

    //是否已经连上设备AP
    private boolean wifiConnected;

    // 判断当前是否在等待用户去连接wifi。
    private boolean waitingForWifi;

    /**
     * Non-null only between registerWifiReceiver and unregisterWifiReceiver, so it is unregistered
     * at most once.
     */
    private BroadcastReceiver wifiReceiver;

    /**
     * Receives connection events from ApDeviceFinder; scan results arrive through scanListener
     * instead.
     */
    ApDeviceFinder.ApConnectorListener apListener = new ApDeviceFinder.ApConnectorListener() {
        @Override
        public void onNetworkAvailable(Network network) {
            onWifiConnected();
        }


        /**
         * AP不可用时提示用户取消当前绑定。
         */
        @Override
        public void onUnavailable2() {
            if (bindCallback != null) {
                bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
            }
        }

        @Override
        public void onConnectFailed() {
            Ilog.e(TAG, "onConnectAPFail.");
        }

        @Override
        public void onDevicesFound(String product, String address, List<DeviceInfo> deviceInfos) {
            chooseAp(deviceInfos);
        }

        @Override
        public void onDeviceFound(String product, String localAddress) {
            apConnector.connectAp(product, localAddress, null);
        }
    };

    /**
     * Method references are kept in final fields so that stop() can unregister the same instances
     * that startLocalBind registered.
     */
    private final ILJniLocalCamera.IReceiveListener receiveListener = this::onMessage;
    private final ILJniLocalCamera.IServerStateCallback serverStateCallback = new ILJniLocalCamera.IServerStateCallback() {
        @Override
        public void onConnected() {
            Ilog.i(TAG, "onConnected callback.");
            // Fires once the background connect started by startLocalBind succeeds, and only then
            // is the start-bind request sent.
            startBind();
        }

        @Override
        public void onDisConnected(Exception e) {
            Ilog.i(TAG, "onDisConnected callback." + e.toString());
        }

        @Override
        public void onEvent(int event) {
            Ilog.i(TAG, "onEvent callback. code: " + event);
        }
    };
    private final IDeviceLinkManager.IDeviceScanListener scanListener = this::onScanResult;

    @Override
    public void action(DeviceInfo device) {
        // Reset so the same instance can run again after stop(); wifiConnected must be false for
        // onWifiConnected to start the bind.
        stopped = false;
        wifiConnected = false;
        // Runs before validation, so the callback must already be set; an empty model then ends
        // the attempt with a prepare-info error and no scan.
        bindCallback.onBinding();

        if (TextUtils.isEmpty(device.getModel())) {
            bindCallback.onBindError(new ILBindError(ILBindError.ERROR_BIND_PREPARE_INFO, -1, "pk null "));
            return;

        }
        this.deviceInfo = device;
        // A missing address becomes an empty string and is passed to the scan as is.
        String address = !TextUtils.isEmpty(device.getAddress()) ? device.getAddress().trim() : "";
        productKey = device.getModel().trim();
        Ilog.i(TAG, " action# address:" + address + "  productKey " + productKey);
        apConnector = new ApDeviceFinder(productKey, apListener);

        // Already on a device AP: scanning is skipped and the bind runs over the current
        // connection.
        if (DeviceApSsidUtil.isConnectedToDeviceAp()) {
            startLocalBind();
        } else {
            connectAp(productKey, address);
            // The receiver is registered after the scan starts, but it acts only once onScanResult
            // has set waitingForWifi.
            registerWifiReceiver();
        }
    }


    /**
     * 通知UI配网失败。
     */
    @Override
    public void notifyBindError(ILBindError bindError) {
        Ilog.d(TAG, " notifyBindError :  " + bindError);
        if (bindCallback != null) {
            bindCallback.onBindError(bindError);
        }
    }

    /**
     * 未停止时通知UI绑定成功。
     */
    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        if (stopped) {
            return;
        }
        Ilog.d(TAG, " notifyBindSuccess :  " + deviceInfo);
        if (bindCallback != null) {
            bindCallback.onBindSuccess(deviceInfo);
        }
    }


    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback callback) {
        bindCallback = callback;
    }


    @Override
    public void stop() {
        Ilog.i(TAG, "called stop()#");
        // The callback is nulled before teardown so nothing triggered during teardown reaches the
        // UI.
        stopped = true;
        bindCallback = null;
        // Returns a message id, which is only logged.
        int msgId = ILLocalAVAPIs.stopBind();
        Ilog.i(TAG, "called stop()# msgId " + msgId);
        ILJniLocalCamera.getInstance().unRegisterReceiveListener(receiveListener);
        ILJniLocalCamera.getInstance().unRegisterOnServerStateCallback(serverStateCallback);
        unregisterWifiReceiver();
        if (apConnector != null) {
            // The connector is disconnected and then nulled, so the AP selection callback and
            // other late events find no connector.
            apConnector.disconnect(true);
            apConnector = null;
        }
    }

    private void startLocalBind() {
        // Listeners are registered before connecting so the onConnected callback and the bind
        // reply cannot arrive unheard.
        ILJniLocalCamera.getInstance().registerOnReceiveListener(receiveListener);
        ILJniLocalCamera.getInstance().registerOnServerStateCallback(serverStateCallback);
        // Reuses an existing local connection; otherwise the connect runs on the thread pool and
        // onConnected sends the start-bind request.
        if (ILLocalAVAPIs.isAlreadyConnect()) {
            startBind();
        } else {
            ILThreadPool.DefaultThreadPool.getInstance().submit(LocalApBindAction::connectDevice);
        }

    }

    /**
     * Runs off the calling thread; its outcome arrives through serverStateCallback.
     */
    private static void connectDevice() {
        ILLocalAVAPIs.connect(ILJniLocalCamera.host, ILJniLocalCamera.password);
    }


    private void onWifiConnected() {
        // Guard so that repeated network-available events start only one local bind per action.
        if (!wifiConnected) {
            wifiConnected = true;
            startLocalBind();
        }

    }

    private void startBind() {
        startBindMsgId = ILLocalAVAPIs.startBind();
        Log.e(TAG, "onWifiConnect: startBindMsgId " + startBindMsgId);
    }

    /**
     * Only NETWORK_STATE_CHANGED broadcasts are acted on; the other two actions in the filter fall
     * through without effect.
     */
    private void registerWifiReceiver() {// 监听WiFi网络状态变化
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null == intent || null == intent.getAction()) {
                    Log.e(TAG, "广播异常.");
                    return;
                }

                // 网络状态改变，最新的状态在networkInfo中。
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        Log.i(TAG, "network connect.");
                        // Ignored unless onScanResult found no AP and asked the user to connect.
                        if (waitingForWifi) {
                            String wifi = new WifiUtil(BaseApp.getContext()).getNowLinkedWifiSSID();
                            Log.i(TAG, "ssid: " + wifi);
                            // 用户连上了该设备的AP后开始本地绑定
                            if (DeviceApSsidUtil.isDeviceApSsid(wifi) && wifi.contains(deviceInfo.getModel())) {
                                // Both tests must pass: the SSID must be a device AP SSID and
                                // contain the model, e.g. model X1 needs an SSID containing X1.
                                // The receiver then clears the flag and unregisters itself, so the
                                // bind starts once.
                                startLocalBind();
                                waitingForWifi = false;
                                unregisterWifiReceiver();
                            }
                        }
                    }
                }


            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);


        // Registered on the application context, so it stays active until unregisterWifiReceiver
        // runs rather than following any screen.
        BaseApp.getApplication().registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        // Makes a second call a no-op, such as stop() after the receiver has already unregistered
        // itself.
        if (wifiReceiver == null) {
            return;
        }
        BaseApp.getApplication().unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
    }


    /**
     * 找到多个AP时交给UI，让用户选择其中一个。
     */
    private void chooseAp(List<DeviceInfo> deviceInfoList) {
        Ilog.d(TAG, "handleUICheckAp deviceInfoList :" + deviceInfoList.toString());
        // With no callback there is no UI to show the list, so the choice is dropped.
        if (bindCallback == null) {
            return;
        }

        List<ApDeviceInfo> apDeviceInfoList = new ArrayList<>();
        // Each found device becomes an ApDeviceInfo that carries only its address and its model as
        // product key.
        for (DeviceInfo deviceInfo : deviceInfoList) {
            ApDeviceInfo apDeviceInfo = new ApDeviceInfo();
            apDeviceInfo.setAddress(deviceInfo.getAddress());
            apDeviceInfo.setProductKey(deviceInfo.getModel());
            apDeviceInfoList.add(apDeviceInfo);
        }

        bindCallback.onBindApSelect(apDeviceInfoList, new IApDeviceInfoCallback() {
            @Override
            public void onApDeviceSelect(ApDeviceInfo apDeviceInfo) {
                // apConnector is null after stop(), so a selection made afterwards is ignored.
                if (apDeviceInfo != null && apConnector != null) {
                    apAddress = apDeviceInfo.getAddress();
                    Ilog.i(TAG, "onBindApSelect apDeviceInfo :" + apAddress);
                    apConnector.connectAp(productKey, apAddress, null);
                }

            }

            @Override
            public void onCancel() {
                // 选择列表页点击取消，UI要干的事情。
                if (bindCallback != null) {
                    // Cancelling the list reports the same need-to-cancel state as an unavailable
                    // AP.
                    bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
                }
            }

        });
    }

    /**
     * ap配网，搜索ap设备的结果。如果没有搜索到则提醒用户需要将手机连接到设备的wifi网络。如果找到多个，采用UI提供列表给用户选择。
     */
    private void onScanResult(List deviceInfoList) {

        // Null or empty result: waitingForWifi is set so the Wi-Fi receiver starts the bind once
        // the user joins the AP.
        if (ILCheckUtils.isEmpty(deviceInfoList)) {
            waitingForWifi = true;
            bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
            return;
        }

        Ilog.d(TAG, "connectDevAp deviceInfoList： " + deviceInfoList.toString());
        if (deviceInfoList.size() == 1) {
            // The raw list is cast per element; a single result is joined without asking the user.
            DeviceInfo deviceInfo = (DeviceInfo)deviceInfoList.get(0);
            String address = deviceInfo.getAddress();
            apConnector.connectAp(productKey, address, null);
        } else {
            chooseAp(deviceInfoList);
        }
    }

    private void onMessage(ILClientMessage clientMessage) {
        if (clientMessage == null) {
            return;
        }
        Ilog.i(TAG, "onReceiveMessage   " + clientMessage);
        byte[] result = clientMessage.data;
        // Parsed against startBindMsgId; an unsuccessful ack is logged and dropped, and the bind
        // keeps waiting.
        BaseTcpAck baseTcpAck = ILLocalAVAPIs.parseAckPackDataJson(result, startBindMsgId);

        if (!baseTcpAck.isSuccess()) {
            Log.e(TAG, "clientMessage fail : " + baseTcpAck);
            return;
        }
        // 259: 开始绑定的应答
        if (baseTcpAck.getCmd() == CMDs.WIFI_DIRECT_CMD_BIND_START_RESP) {
            // The same bytes are parsed again for the device name and MAC, which are copied into
            // the stored deviceInfo before success is reported.
            DeviceBindInfo deviceBindInfo = BindAckParser.parseBindAck(result, startBindMsgId);
            Ilog.i(TAG, "onReceiveMessage   startBindInfoAck" + deviceBindInfo);
            deviceInfo.setDeviceName(deviceBindInfo.deviceName);
            deviceInfo.mac = deviceBindInfo.mac;
            // Reports directly rather than through notifyBindSuccess; after stop() the null
            // callback keeps it silent.
            if (bindCallback != null) {
                bindCallback.onBindSuccess(deviceInfo);
            }
        }
    }


    /**
     * Stores the address and product key, then starts the scan, whose results come back through
     * scanListener to onScanResult.
     */
    private void connectAp(String productKey, String address) {
        apAddress = address;
        this.productKey = productKey;
        apConnector.startScan(address, scanListener);
    }

}
