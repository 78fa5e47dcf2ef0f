/*
 * Binds a sub-device through its parent device. It first looks up the sub-device's product key,
 * device name and network payload from the cloud, then asks the parent to start binding, joins the
 * sub-device's own hotspot and writes that payload over a socket. After that it polls the parent
 * until a reply with a token arrives. Control passes as a chain of callbacks from startBinding
 * through the cloud lookups, the Wi-Fi join, connectTaskCenter and stopAndPollBindStatus to
 * pollBindStatus, and each step checks the shared isStopped flag so stop() halts the chain
 * wherever it is. The Wi-Fi helpers, the TaskCenter singleton and the main-thread handler are
 * shared state torn down by both stop() and stopAndPollBindStatus. setBindDeviceCallback must be
 * called before action, because startBinding uses the listener without a null check.
 */
package com.veldevan.iot.bind;

import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.ILIotKit;
import com.veldevan.link.telvelia.model.ILBindDeviceInfo;
import com.veldevan.link.telvelia.model.ILInputLink;
import com.veldevan.link.telvelia.model.ILInputLink2_0;
import com.veldevan.link.telvelia.model.ResultDevBind;
import com.veldevan.link.telvelia.model.ResultDevBindForMac;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifiManager;
import com.veldevan.link.telvelia.wifimanager.WifiDelegate;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiConnectStatusChangeListener;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;
import com.veldevan.link.telvelia.wifimanager.connect.WifiInfo;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.veldevan.link.lancomm.ptop.TaskCenter;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.link.utils.RetryWithDelay;
import com.veldevan.link.utils.Utils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One instance runs one binding at a time: the per-run state below (parent id, retry count, Wi-Fi
 * helpers, poll subscription) is overwritten by each action call and released by stop.
 */
public class SubDeviceBinder implements IDevBindAction {

    private static final String TAG = "h";

    public static final String DEFAULT_HOST = "192.168.1.1";
    /**
     * Port that connectTaskCenter opens on the device hotspot while port is unchanged; host and
     * port are static, so changing them affects every instance.
     */
    public static final int DEFAULT_PORT = 55763;

    /** Where the device's hotspot answers: DEFAULT_HOST:DEFAULT_PORT unless set (a test sets this machine). */
    public static String host = DEFAULT_HOST;
    public static int port = DEFAULT_PORT;

    /**
     * Bound on socket reconnects: connectTaskCenter rejoins the hotspot while retryCount is at
     * most 5, and the disconnect callback reports activation failure once retryCount reaches 5.
     */
    private static final int MAX_RETRY_COUNT = 5;

    private static final int RETRY_LIMIT = 101;

    /**
     * 绑定超时时间（单位：毫秒）
     */
    private static final int BIND_TIMEOUT_MS = 2 * 60 * 1000;

    /**
     * Subscription of the cmd 3 polling chain, set in onSubscribe and disposed by cancelPolling
     * from stop; it is not cleared after disposal.
     */
    private Disposable bindDisposable;

    private IWifiManager wifiService;

    /**
     * Receives onBinding, onBindState, onBindSuccess and onBindError; stop sets it to null, after
     * which the notify methods drop their events.
     */
    private IDeviceLinkManager.IBindDeviceCallback bindCallback;

    /**
     * Used only for delayed retries through postDelayed; removeCallbacksAndMessages(null) cancels
     * every pending retry at once, which success, stop and a confirmed hotspot join rely on.
     * handleMessage reads msg.what but acts on nothing.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Set false by action and true by stop; async callbacks check it on arrival so a result that
     * lands after stop does not restart the chain.
     */
    private boolean isStopped;

    /**
     * Set by startBinding; every CameraBinding command, including the cmd 2 from stop and the cmd
     * 3 polls, is invoked on this device.
     */
    private String parentDevId;
    private BaseWifiManager wifiManager;
    private String macAddress;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    
    // 重新发送指令
    private int retryCount = 0;
    /**
     * Owns the network request used on Android Q and later when enableNetwork fails; unregistered
     * and nulled by stop and stopAndPollBindStatus.
     */
    private WifiDelegate wifiDelegate;

    /**
     * Clears the stopped flag before starting, so a stopped instance can be reused for a new
     * binding.
     */
    @Override
    public void action(DeviceInfo rawInfo) {
        isStopped = false;
        startBinding(rawInfo);
    }

    /**
     * Does not check isStopped, but after stop the listener is null, so the error is dropped
     * anyway.
     */
    @Override
    public void notifyBindError(ILBindError error) {
        Ilog.i(TAG, " notifyBindError :  " + error);
        if (bindCallback != null) {
            bindCallback.onBindError(error);
        }
    }

    /**
     * Cancels queued delayed retries before reporting, so no reconnect fires after the device has
     * bound.
     */
    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        if (isStopped) return;
        mainHandler.removeCallbacksAndMessages(null);
        if (bindCallback != null) {
            bindCallback.onBindSuccess(deviceInfo);
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback callback) {
        bindCallback = callback;
    }

    /**
     * Order matters: isStopped is set and the listener nulled first, so callbacks arriving during
     * teardown see the stopped state and report nothing.
     */
    @Override
    public void stop() {
        isStopped = true;
        Ilog.i(TAG, "STOP()#");
        bindCallback = null;
        mainHandler.removeCallbacksAndMessages(null);
        TaskCenter.sharedCenter().release();
        Map<String, Object> params = new HashMap<>();
        // cmd 2 goes to the parent device; both outcomes are ignored because the listener is
        // already gone.
        params.put("cmd", 2);
        sendBindingCommand(params, parentDevId, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailed(ILException e) {

            }
        });
        if (wifiUtil != null) {
            wifiUtil.release();
            wifiUtil = null;
        }
        if (wifiDelegate != null) {
            wifiDelegate.unregisterNetworkCallback();
            wifiDelegate = null;
        }
        if (wifiService != null) {
            wifiService.destroy();
            wifiService = null;
        }
        if (wifiManager != null) {
            wifiManager.destroy();
            wifiManager = null;
        }
        // Does nothing when polling never started.
        cancelPolling();
    }

    /**
     * Asks the parent to start binding (cmd 0) with the sub-device's product key, device name and
     * a timeout in seconds, BIND_TIMEOUT_MS / 1000 = 120000 / 1000 = 120. Only a non-null reply
     * moves on: the phone drops its current Wi-Fi and joins the sub-device hotspot, with
     * networkInfo carried along untouched to be written to the device socket later.
     */
    private void sendBindCommand(String networkInfo, String productKey, String deviceName, String macAddress) {
        if (TextUtils.isEmpty(networkInfo)) {
            bindCallback.onBindError(new ILBindError(ILBindError.ERROR_CLOUD_SUBSET_NETWORK, -1, "network info is null."));
            return;
        }
        // 发送指令尝试连接
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", 0);
        params.put("product_key", productKey);
        params.put("device_name", deviceName);
        params.put("timeout", BIND_TIMEOUT_MS / 1000);
        sendBindingCommand(params, parentDevId, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object map) {
                if (isStopped) return;
                Ilog.i(TAG, "privateLinkModeV2 sendCameraBindingCommand  onSuccess   data " + map);
                if (null == map) {
                    notifyBindError(new ILBindError(1105, -5, "data null"));
                    return;
                }
                // 发送成功之后，断开当前WIFI并连接设备热点
                if (wifiUtil == null) {
                    wifiUtil = new WifiUtil(BaseApp.getContext());
                }
                // The phone leaves its current network before connectDeviceAp joins the device
                // hotspot.
                wifiUtil.disconnect();
                connectDeviceAp(macAddress, productKey, deviceName, networkInfo);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "privateLinkModeV2  sendCameraBindingCommand onFailed errorInfo " + e.getMessage() + " errorCode " + e.getCode());
                notifyBindError(new ILBindError(1100, e.getCode(), e.getMessage()));
            }
        });
    }

    /**
     * Looks up the network payload for the sub-device by parent id, product key, device name and
     * MAC. The product key and device name from the response, not the arguments, are passed on. A
     * response that fails to parse returns without reporting anything.
     */
    private void requestNetworkInfo(String id, String subDN, String subPK, String mac) {
        ILInputLink2_0 ilInputLink2x0 = new ILInputLink2_0(id, subPK, subDN, mac);
        ILNetItem ilNetItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/subset/network/info")
                .params(ILJsonUtils.toJson(ilInputLink2x0))
                .create();
        ILNetKit.getDefault().request(ilNetItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String strJson) {
                ResultDevBind devBind = ILJsonUtils.fromJson(strJson, ResultDevBind.class);
                if (null == devBind) return;
                Ilog.i(TAG, "privateLinkModeV2  getNetInfoForDN onResult  network " + devBind);
                // The stopped check comes after parsing, so a reply to a stopped run is parsed and
                // logged but goes no further.
                if (isStopped) return;
                String network = devBind.getNetwork();
                String productKey = devBind.getSubProductKey();
                String deviceName = devBind.getSubDeviceName();
                sendBindCommand(network, productKey, deviceName, mac);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "privateLinkModeV2   getNetInfoForDN   onException " + e.getMessage());
                notifyBindError(new ILBindError(ILBindError.ERROR_CLOUD_SUBSET_NETWORK, e.getCode(), e.getMessage()));
            }
        });
    }

    /**
     * Runs once the socket connects: registers a status listener, then writes the framed payload.
     * A status of 3 while the current SSID differs from the device hotspot SSID also ends the
     * socket phase and starts polling, just as an ACK does in connectTaskCenter.
     */
    private void startSendingBindInfo(String mac, String productKey, String deviceName, String networkInfo) {
        Ilog.i(TAG, "ConnectedCallback  连接成功");
        wifiUtil.setOnWifiConnectStatusChangeListener(new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange( boolean result, int data) {
                Ilog.d(TAG,"timerLoopSendBindInfo onStatusChange send statusCode：" + data);
                if (data == 3) {
                    // 检查是否已离开设备热点
                    if (!TextUtils.equals(Utils.getAPSSid(mac), WifiAutoConnectManager.getInstance().getSSID())) {
                        stopAndPollBindStatus(productKey, deviceName);
                    }
                }
            }

            @Override
            public void onConnect(WifiInfo defaultWifiInfo) {

            }
        });
        // The payload bytes come from getBytes() with the platform default charset, then go
        // through packCommand before sendReCount.
        TaskCenter.sharedCenter().sendReCount(packCommand(networkInfo.getBytes()));
    }

    /**
     * WifiUtil join path: removes any saved config for the hotspot SSID, then connects with
     * defaultWifiPassword. If the phone lands on a different SSID it reports ERROR_DEVICE_CONNECT
     * and schedules another attempt 3 s later; there is no count here, so attempts repeat until
     * the right SSID connects or the handler is cleared by stop or success.
     */
    private void connectToTargetWifi(String apsSid, @NonNull String mac, @NonNull String productKey, String deviceName, String network) {
        Ilog.e(TAG, "onConnect  开始连接 apsSid " + apsSid);
        wifiUtil.removeWifi(apsSid);
        wifiUtil.connectWifi(apsSid, defaultWifiPassword, new OnWifiConnectStatusChangeListener() {
            @Override
            public void onConnect(WifiInfo defaultWifiInfo) {
                Ilog.i(TAG, "onConnect: " + defaultWifiInfo.toString());
                // Matched SSID: hand over to the socket with no Network to bind, drop this
                // listener so later status changes do nothing, and cancel any queued retry.
                if (TextUtils.equals(apsSid, defaultWifiInfo.getName())) {
                    connectTaskCenter(network, productKey, deviceName, mac, null);
                    wifiUtil.setOnWifiConnectStatusChangeListener(null);
                    mainHandler.removeCallbacksAndMessages(null);
                } else {
                    mainHandler.postDelayed(() -> {
                        retryConnect(apsSid, mac, productKey, deviceName, network);
                    }, 3000);
                    if (bindCallback != null) {
                        bindCallback.onBindError(new ILBindError(ILBindError.ERROR_DEVICE_CONNECT, -1, "wifi connect timeout."));
                    }
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }

            @Override
            public void onStatusChange(boolean result, int data) {
                switch (data) {
                    case WifiUtil.STATUS_CONNECTED:
                        Ilog.i(TAG, "已连接");
                        break;
                    case WifiUtil.STATUS_DISCONNECTED:
                        Ilog.i(TAG, "已断开连接");
                        break;
                    case WifiUtil.STATUS_NO_WIFI:
                        Ilog.i(TAG, "错误：设备无Wifi");
                        break;
                    // -2 is treated as a failed join and asks the user to connect to the device
                    // hotspot by hand; the other codes are only logged.
                    case -2:
                        Ilog.e(TAG, "错误：连接失败");
                        if (bindCallback != null) {
                            bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
                        }
                        break;
                    case -3:
                        Ilog.i(TAG, "错误：设备已存在相同Wifi配置");
                        break;
                }
            }

            // Clears the old listener before a fresh connectToTargetWifi registers a new one.
            private void retryConnect(String apsSid, @androidx.annotation.NonNull String mac, @androidx.annotation.NonNull String productKey, String deviceName, String networkInfo) {
                wifiUtil.setOnWifiConnectStatusChangeListener(null);
                connectToTargetWifi(apsSid, mac, productKey, deviceName, networkInfo);
            }
        });
        wifiUtil.stopScan();
    }

    /**
     * Requires a parent id, then picks the lookup path. With both device name and MAC present it
     * goes straight to requestNetworkInfo; with only a MAC it first resolves name and product key
     * by MAC; with no MAC it fails. Example: name "cam1" with an empty MAC fails even though a
     * name is present, because the MAC path needs a MAC.
     */
    private void startBinding(DeviceInfo rawInfo) {
        parentDevId = rawInfo.getPrentDevID();
        if (TextUtils.isEmpty(parentDevId)) {
            bindCallback.onBindError(new ILBindError(ILBindError.ERROR_CLOUD_SUBSET_NETWORK, -1, "PrentDevID is null."));
            return;
        }
        bindCallback.onBinding();
        String subDN = rawInfo.getDeviceName();
        macAddress = rawInfo.getAddress();
        // Null becomes an empty string and values are trimmed, so a blank MAC or name counts as
        // empty in the checks below.
        macAddress = TextUtils.isEmpty(macAddress) ? "" : macAddress.trim();
        subDN = TextUtils.isEmpty(subDN) ? "" : subDN.trim();
        String subPK = rawInfo.getModel().trim();
        Ilog.i(TAG, " privateLinkModeV2  raw   -->  " + macAddress + "  subDn " + subDN + " subPK " + subPK);
        // 这里不一定能够拿到dn号，拿不到时用mac查询
        if (TextUtils.isEmpty(subDN) || TextUtils.isEmpty(macAddress)) {
            if (!TextUtils.isEmpty(macAddress)) {
                requestNetworkInfoByMac(parentDevId, macAddress);
            } else {
                Ilog.e(TAG, "subDn null && mac null  " + rawInfo);
                bindCallback.onBindError(new ILBindError(ILBindError.ERROR_CLOUD_SUBSET_NETWORK, -1, "subDn null && mac null "));
            }
            return;
        }
        requestNetworkInfo(parentDevId, subDN, subPK, macAddress);
    }

    /**
     * MAC-only path: the device_meta lookup returns product key, device name and a hub id, and
     * that hub id rather than parentDevId becomes the id for the network lookup; commands still go
     * to parentDevId. Failures report code 1009, and an unparseable response stops without
     * reporting.
     */
    private void requestNetworkInfoByMac(String id, String mac) {
        ILInputLink ilInputLink = new ILInputLink(id, mac);
        ILNetItem ilNetItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/subset/device_meta")
                .params(ILJsonUtils.toJson(ilInputLink))
                .create();
        ILNetKit.getDefault().request(ilNetItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String strJson) {
                ResultDevBindForMac devBind = ILJsonUtils.fromJson(strJson, ResultDevBindForMac.class);
                if (null == devBind) return;
                Ilog.i(TAG, "privateLinkModeV2  getNetInfoForMac onResult  network " + devBind);
                if (isStopped) return;
                String productKey = devBind.getSubProductKey();
                String deviceName = devBind.getSubDeviceName();
                String gId = devBind.getHubIotId();
                requestNetworkInfo(gId, deviceName, productKey, mac);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "privateLinkModeV2   getNetInfoForMac   onException :" + e.getMessage());
                notifyBindError(new ILBindError(1009, e.getCode(), e.getMessage()));
            }
        });
    }

    private void cancelPolling() {
        if (bindDisposable != null) {
            bindDisposable.dispose();
        }
    }

    /**
     * Polls the parent with cmd 3 until a reply carries a token. Each attempt sends the command,
     * parses the reply, then waits 1 s. A failed parse makes the chain error, and
     * RetryWithDelay(40, 2000) decides whether to resubscribe. The first parsed reply becomes a
     * DeviceInfo reported as success; an error that gets past the retry policy becomes a bind
     * error.
     */
    private void pollBindStatus(String subPK, String subDN) {
        Ilog.i(TAG, "timeLoopPullBindStatus    subPK  " + subPK + "  subDn " + subDN);
        if (isStopped) return;
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", 3);
        params.put("product_key", subPK);
        params.put("device_name", subDN);
        // Sends run on the io scheduler and results arrive on the main thread, so the observer and
        // the notify calls it makes run there.
        Observable.just(params)
                .flatMap(map -> {
                    return sendCommandObservable((Map) map);
                })
                .map(o -> {
                    return parseBindInfo(o);
                })
                .delay(1000, TimeUnit.MILLISECONDS)
                .retryWhen(new RetryWithDelay(40, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ILBindDeviceInfo>() {
                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                        bindDisposable = d;
                    }

                    @Override
                    public void onNext(@androidx.annotation.NonNull ILBindDeviceInfo bindInfo) {
                        Ilog.i(TAG, " bind onNext data " + bindInfo.toString());
                        // Only token, product key and device name from the reply are copied into
                        // the reported DeviceInfo.
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setToken(bindInfo.token);
                        deviceInfo.setModel(bindInfo.product_key);
                        deviceInfo.setDeviceName(bindInfo.device_name);
                        Ilog.i(TAG, "  等待建立绑定关系 ");
                        notifyBindSuccess(deviceInfo);
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {
                        Ilog.i(TAG, "timeLoopPullBindStatus  bind timeout " + e.toString());
                        // An ILException keeps its code, e.g. 1103 from parseBindInfo for an empty
                        // token; any other error, such as a plain parse failure, is reported as a
                        // timeout.
                        if (e instanceof ILException) {
                            notifyBindError(new ILBindError(((ILException) e).getCode(), -1, e.getMessage()));
                        } else {
                            notifyBindError(ILBindError.ERROR_TIMEOUT());
                        }
                    }

                    @Override
                    public void onComplete() {
                        Ilog.i(TAG, "timeLoopPullBindStatus  onComplete");
                    }
                });
    }

    /**
     * Posted when the socket has dropped with retryCount already at MAX_RETRY_COUNT: code 1104,
     * detail -3.
     */
    private void reportActivationFailure() {
        notifyBindError(new ILBindError(1104, -3, "device activation fail."));
    }

    /**
     * Reconnects the socket, then counts the attempt; retryCount is reset only when WifiDelegate
     * reports the network Available.
     */
    private void retryConnectDevAp(String networkInfo, String productKey, String deviceName, String mac, Network network) {
        connectTaskCenter(networkInfo, productKey, deviceName, mac, network);
        retryCount++;
    }

    /**
     * Android Q and later, when enableNetwork fails: WifiDelegate requests the hotspot, and on
     * Available the socket is opened bound to that Network with retryCount reset to 0. An error
     * asks the user to cancel; a lost network is only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void connectWithWifiDelegate(String apsSid, @androidx.annotation.NonNull String mac, @androidx.annotation.NonNull String productKey, String deviceName, String networkInfo) {
        wifiDelegate = new WifiDelegate(new WifiDelegate.WifiDelegateCall() {
            @Override
            public void error(String tip) {
                Ilog.i(TAG, "connectionBeforeQ  error info " + tip);
                if (bindCallback != null) {
                    bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
                }
            }

            @Override
            public void success(WifiDelegate.ConnectState state, @androidx.annotation.NonNull Network network) {
                if (state == WifiDelegate.ConnectState.Available) {
                    retryCount = 0;
                    connectTaskCenter(networkInfo, productKey, deviceName, mac, network);
                }
            }

            @Override
            public void lost(Network network) {
                Ilog.i(TAG, " connectionBeforeQ  lost " + wifiDelegate);
            }
        }, BaseApp.getContext());
        wifiDelegate.removeWifi(apsSid);
        wifiDelegate.connect(apsSid, defaultWifiPassword);
    }

    /**
     * Frames a payload behind a 6-byte header: 0x5A 0xA5, a zero reserved byte, the payload length
     * in two bytes with the low byte first, and a zero check byte. Example: a 300-byte payload
     * gives length bytes 0x2C 0x01 (300 = 0x012C) and a 306-byte frame. Lengths above 65535 keep
     * only their low 16 bits in the header, while the whole payload is still copied.
     */
    public byte[] packCommand(byte[] data) {
        byte[] header = {(byte) 0x5A, (byte) 0xA5};
        byte[] reserved = {0x00};
        // 长度：低字节在前
        byte[] len = {(byte) data.length, (byte) (data.length >>> 8)};
        byte[] checkData = {0x00};
        byte[] pack = new byte[data.length + 6];
        System.arraycopy(header, 0, pack, 0, header.length);
        System.arraycopy(reserved, 0, pack, 2, 1);
        System.arraycopy(len, 0, pack, 3, 2);
        System.arraycopy(checkData, 0, pack, 5, 1);
        System.arraycopy(data, 0, pack, 6, data.length);
        Ilog.i(TAG, "timerLoopSendBindInfo packCommandData sendData: \r\n" + Arrays.toString(pack));
        return pack;
    }

    /**
     * Opens the socket to the device over its hotspot. It first checks that the phone is on the
     * hotspot SSID for this MAC; if not, it rejoins while retryCount is at most MAX_RETRY_COUNT
     * and otherwise returns. Callbacks are set on the shared TaskCenter before connect, so an
     * early connect or reply reaches them. A non-null Network gets the socket bound to it, so
     * traffic uses the hotspot whatever the default network is.
     */
    public void connectTaskCenter(String networkInfo, String productKey, String deviceName, String mac, Network strongestNetwork) {
        if (isStopped) return;
        if (wifiUtil == null) {
            wifiUtil = new WifiUtil(BaseApp.getContext());
        }
        /** 检查是否连上了指定的设备热点 **/
        if (!TextUtils.equals(Utils.getAPSSid(mac), wifiUtil.getNowLinkedWifiSSID())) {
            Ilog.i(TAG, "未连接到指定热点无法发送消息 reSendCmdCount " + retryCount);
            if (retryCount <= MAX_RETRY_COUNT) {
                connectDeviceAp(mac, productKey, deviceName, networkInfo);
            }
            return;
        }
        /**
         * 设备断开连接的回调
         */
        TaskCenter.sharedCenter().setDisconnectedCallback(e -> {
            // Starting from retryCount 0, each drop is retried 2 s later through
            // retryConnectDevAp, which adds one; the sixth drop without a reset posts activation
            // failure to the main thread instead.
            Ilog.i(TAG, "TaskCenter  断开连接\n");
            if (retryCount >= MAX_RETRY_COUNT) {
                ILThreadPool.MainThreadHandler.getInstance().post(() -> reportActivationFailure());
            } else {
                mainHandler.postDelayed(() -> {
                    retryConnectDevAp(networkInfo, productKey, deviceName, mac, strongestNetwork);
                }, 2000);
            }
        });
        /**
         * 设备连接的回调
         */
        TaskCenter.sharedCenter().setConnectedCallback(() -> {
            startSendingBindInfo(mac, productKey, deviceName, networkInfo);
        });
        /**
         * 设备发送消息的回调：收到ACK后停止连接并轮询绑定状态
         */
        TaskCenter.sharedCenter().setReceivedCallback(receivedMessage -> {
            // Any message from the device counts as the ACK; its content is only logged.
            Ilog.i(TAG, "收到设备ACK  receivedMessage :", Arrays.toString(receivedMessage));
            stopAndPollBindStatus(productKey, deviceName);
        });
        /**
         * socket 连接私有协议对应的子设备默认端口号 55763
         * 私有协议
         */
        Ilog.i(TAG, " network :", strongestNetwork);
        // 指定了网络时，把socket绑定到该网络
        if (strongestNetwork != null) {
            Socket socket = TaskCenter.sharedCenter().getSocket();
            try {
                strongestNetwork.bindSocket(socket);
            } catch (IOException e) {
                Ilog.e(TAG, "bindSocket e " + e);
                e.printStackTrace();
            }
        }
        TaskCenter.sharedCenter().connect(host, port);
    }

    /**
     * Ends the hotspot phase: closes the socket and releases the Wi-Fi helpers and pending
     * retries, then polls the parent through the cloud. Both an ACK and leaving the hotspot land
     * here, and the isStopped guard stops a late arrival after stop from polling.
     */
    private void stopAndPollBindStatus(String subPK, String subDN) {
        // 收到设备ACK之后，停止掉连接和监听
        if (isStopped) return;
        TaskCenter.sharedCenter().release();
        Ilog.d(TAG, " doStartLoopHub      mWifiDelegate " + wifiDelegate);
        if (wifiDelegate != null) {
            wifiDelegate.unregisterNetworkCallback();
            wifiDelegate = null;
        }
        if (wifiService != null) {
            wifiService.destroy();
            wifiService = null;
        }
        if (wifiUtil != null) {
            wifiUtil.release();
            wifiUtil = null;
        }
        
        Ilog.d(TAG,"timerLoopSendBindInfo onReceived stopTimerLoopSendBindInfo ");
        mainHandler.removeCallbacksAndMessages(null);
        pollBindStatus(subPK, subDN);
    }

    /**
     * Passphrase passed by connectToTargetWifi and connectWithWifiDelegate when joining the device
     * hotspot.
     */
    String defaultWifiPassword = "12345678";

    /**
     * Builds the hotspot SSID from the MAC, registers and enables an open configuration for it,
     * and uses that result to choose the join path. On Android Q and later a failed enableNetwork
     * switches to WifiDelegate; otherwise the WifiUtil path runs. Returns false only when stopped,
     * and callers ignore the result.
     */
    private boolean connectDeviceAp(@androidx.annotation.NonNull String mac, @androidx.annotation.NonNull String productKey, String deviceName, String network) {
        if (null == wifiUtil) {
            wifiUtil = new WifiUtil(BaseApp.getContext());
        }
        if (isStopped) {
            return false;
        }
        // This local macAddress shadows the field; the SSID comes from the raw form of the mac
        // argument.
        String macAddress = Utils.getSubMacAddressRaw(mac);
        String apsSid = Utils.getAPSSid(macAddress);
        WifiConfiguration config = wifiUtil.getWifiAutoConnectManager().createWifiInfo(apsSid, "", WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS);
        int restNet = wifiUtil.getWifiAutoConnectManager().getWifiManager().addNetwork(config);
        boolean support = wifiUtil.getWifiAutoConnectManager().getWifiManager().enableNetwork(restNet, true);
        Ilog.i(TAG, "connectDevAp: apsSid " + apsSid + "  config " + config + " support " + support + "  rest " + restNet);
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.Q && !support) {
            connectWithWifiDelegate(apsSid, mac, productKey, deviceName, network);
        } else {
            connectWifiThenBind(apsSid, mac, productKey, deviceName, network);
        }
        return true;
    }

    private void connectWifiThenBind(String apsSid, @NonNull String mac, @NonNull String productKey, String deviceName, String network) {
        connectToTargetWifi(apsSid, mac, productKey, deviceName, network);
    }

    /**
     * Created on demand by whichever step first needs it, and released and nulled by stop and
     * stopAndPollBindStatus, so later steps recreate it.
     */
    private WifiUtil wifiUtil;

    /**
     * Wraps one cmd 3 send as an Observable. A successful reply is emitted and the source
     * completes. A failed send, or no network at all, emits a text message instead of signalling
     * an error, leaving parseBindInfo to reject it as bind data; in those cases the source never
     * completes.
     */
    private ObservableSource<Object> sendCommandObservable(Map command) {
        return Observable.create(emitter -> {
            if (!ILNetworkUtils.isNetworkAvailable(BaseApp.getContext())) {
                // 这里网络如果有问题用2秒的小延迟处理
                emitter.onNext("NetWork not Available , wait 2000ms ");
                return;
            }
            sendBindingCommand(command, parentDevId, new ILCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    Ilog.i(TAG, "timeLoop  onSuccess data " + data);
                    emitter.onNext(data);
                    emitter.onComplete();
                }

                @Override
                public void onFailed(ILException e) {
                    Ilog.e(TAG, " 消息发送失败 errorInfo " + e.getMessage());
                    emitter.onNext(e.getMessage());
                }
            });
        });
    }

    /**
     * Reads a reply through fastjson from toString() of whatever was returned. A null reply or
     * null parse throws a plain Exception; a parsed reply without a token throws ILException 1103,
     * whose code pollBindStatus keeps when the error reaches onError.
     */
    private static ILBindDeviceInfo parseBindInfo(Object data) throws Exception {
        if (null == data) {
            Ilog.e(TAG, "Data null ");
            throw new Exception("Data null");
        }
        ILBindDeviceInfo bindDeviceInfo = JSON.parseObject(data.toString(), ILBindDeviceInfo.class);
        if (null == bindDeviceInfo) {
            Ilog.e(TAG, "Binding null ");
            throw new Exception("Binding null");
        }
        if (TextUtils.isEmpty(bindDeviceInfo.token)) {
            Ilog.e(TAG, "Token null ");
            throw new ILException(1103, "token null");
        }
        return bindDeviceInfo;
    }

    /**
     * Every parent command goes through the CameraBinding service with a cmd field: 0 from
     * sendBindCommand, 3 from the poll, 2 from stop.
     */
    private void sendBindingCommand(Map<String, Object> params, String prentDevID, ILCallback<Object> callback) {
        Ilog.i(TAG, "sendCameraBindingCommand " + params.toString() + " devId " + prentDevID);
        ILIotKit.getThingManager().invokeService(prentDevID, "CameraBinding", params, callback);
    }
}
