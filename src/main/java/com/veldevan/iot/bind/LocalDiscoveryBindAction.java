/*
 * Binds a device by watching the local network for it. action starts LocalDeviceMgr discovery and
 * a timed poll that rebroadcasts a discovery command until a matching device reports or the
 * timeout passes. A found entry counts only if it carries a token and its productKey equals the
 * requested device's model. The first such entry stops discovery and is reported as a new
 * DeviceInfo. The callback set beforehand is the shared state: each notify method fires it once
 * and nulls it, and stop nulls it before ending discovery. A deprecated UDP listening path applies
 * the same match to JSON packets.
 */
package com.veldevan.iot.bind;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.telvelia.model.ALLinkUdpBean;
import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.lancomm.ptop.Command;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.link.utils.UDPRunnable;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.DatagramPacket;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalDiscoveryBindAction implements IDevBindAction {

    private static final String TAG = "i";
    /**
     * Bind window in milliseconds, compared against the elapsed value that toPeriodMillis derives
     * from the tick count.
     */
    public static final int TIMEOUT_MS = 60 * 1000;

    private static final int INITIAL_DELAY_MS = 100;

    /**
     * Gap between broadcasts, and also the factor that turns a tick index into elapsed
     * milliseconds, so the elapsed value leaves out INITIAL_DELAY_MS.
     */
    private static final int PERIOD_MS = 3 * 1000;

    /**
     * Set through setBindDeviceCallback before action. It is nulled by each notify method and by
     * stop, which makes every result one-shot.
     */
    private IDeviceLinkManager.IBindDeviceCallback bindCallback;

    /**
     * Subscription of the current poll; disposePoll cancels it but keeps the reference.
     */
    private Disposable pollDisposable;

    /**
     * Created on first use by startUdpListening and reused after that. onUdpPacket and
     * onUdpPollTick end its loop with setKeepRunning(false).
     */
    private UDPRunnable udpRunnable;

    /**
     * Discovery listener. It skips entries with no token or with a productKey that differs from
     * the requested model. For a match it stops the poll and discovery, then reports a DeviceInfo
     * built from the entry. A null or empty list is ignored, so discovery keeps running.
     */
    private void onDeviceFound(DeviceInfo deviceInfo, DiscoveryType discoveryType,
                               List<com.aliyun.alink.business.devicecenter.api.add.DeviceInfo> list) {
        Ilog.i(TAG, " onDeviceFound  list -> " + list + " discoveryType "
                + discoveryType);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (com.aliyun.alink.business.devicecenter.api.add.DeviceInfo info : list) {
            if (TextUtils.isEmpty(info.token)) {
                continue;
            }
            if (!TextUtils.equals(info.productKey, deviceInfo.getModel())) {
                continue;
            }
            // Both the poll and discovery stop before the notify, so no timeout or further
            // broadcast follows a match.
            stopDiscovery2();

            // 绑定成功
            // id化的时候需要token
            DeviceInfo imiDeviceInfo = new DeviceInfo();
            imiDeviceInfo.setToken(info.token);
            imiDeviceInfo.setModel(info.productKey);
            imiDeviceInfo.setDeviceName(info.deviceName);
            Ilog.i(TAG, " onDeviceFound  imiDeviceInfo -> " + imiDeviceInfo.toString());
            // If the list holds several matches the loop gets here again, but the callback is
            // already null after the first one, so only one success is delivered.
            notifyBindSuccess(imiDeviceInfo);
        }
    }

    /**
     * Shared teardown for a match, a timeout and stop.
     */
    private void stopDiscovery2() {
        disposePoll();
        LocalDeviceMgr.getInstance().stopDiscovery();
    }

    /**
     * Maps the interval tick index to elapsed milliseconds: tick 0 gives 0, tick 19 gives 57000
     * and tick 20 gives 60000.
     */
    private static Long toPeriodMillis(Long x) {
        return x * PERIOD_MS;
    }

    /**
     * @param time 已经过的毫秒数
     */
    private void onPollTick(Long time) {
        // Ticks 0 to 19 each broadcast the request, which makes 20 broadcasts: one at 100 ms, then
        // one every 3 s. Tick 20 reaches 60000, stops discovery and reports ERROR_TIMEOUT about
        // 60.1 s after action.
        if (time >= TIMEOUT_MS) {
            // 绑定超时
            Ilog.i(TAG, "bindWnMode  bind timeout ");
            stopDiscovery2();
            notifyBindError(ILBindError.ERROR_TIMEOUT());
        } else {
            broadcastBindRequest();
        }
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        // Returns as soon as discovery and the poll have started; the result arrives later through
        // the callback.
        startLocalDiscovery(deviceInfo);
    }

    @Override
    public void notifyBindError(ILBindError bindError) {
        if (bindCallback != null) {
            bindCallback.onBindError(bindError);
            bindCallback = null;
        }
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        Log.i(TAG, "notifyBindSuccess: " + deviceInfo.toString() + " mBindDeviceCallback "
                + bindCallback);
        if (bindCallback != null) {
            bindCallback.onBindSuccess(deviceInfo);
            bindCallback = null;
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback) {
        this.bindCallback = bindDeviceCallback;
    }

    @Override
    public void stop() {
        // The callback is cleared first, so nothing reaches it after stop.
        bindCallback = null;
        stopDiscovery2();
    }

    /**
     * Does nothing when no poll was ever started.
     */
    private void disposePoll() {
        if (null != pollDisposable) {
            pollDisposable.dispose();
        }
    }

    private void startLocalDiscovery(final DeviceInfo deviceInfo) {
        // Requests every DiscoveryType. The listener passes each found batch, with its type, to
        // onDeviceFound together with the requested device.
        EnumSet<DiscoveryType> discoveryTypes = EnumSet.allOf(DiscoveryType.class);
        discoveryTypes.add(DiscoveryType.LOCAL_ONLINE_DEVICE);
        LocalDeviceMgr.getInstance().startDiscovery(
                BaseApp.getContext(), discoveryTypes, null,
                (discoveryType, list) -> onDeviceFound(deviceInfo, discoveryType, list));
        // Reports the transmit-network step before the first broadcast goes out, then the interval
        // runs on the io scheduler while onPollTick runs on the main thread.
        if (bindCallback != null) {
            bindCallback.onBindState(ILBindState.BIND_STEP_TRANSMIT_NET_MESSAGE);
        }

        // 定时广播发现命令，超时后结束
        pollDisposable = Observable.interval(INITIAL_DELAY_MS, PERIOD_MS,
                        TimeUnit.MILLISECONDS)
                .map(LocalDiscoveryBindAction::toPeriodMillis)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPollTick);
    }

    /**
     * Region sent with each broadcast. It starts at 0 and keeps the last parsed value when the
     * stored short region id is empty.
     */
    private int regionId;

    /**
     * Builds a JSON payload with fixed hid and version plus the region, and broadcasts it over the
     * LAN to destination port 50134 on every poll tick.
     */
    private void broadcastBindRequest() {
        String storedShortRegionId = RegionManager.getStoredShortRegionId();

        if (!TextUtils.isEmpty(storedShortRegionId)) {
            // Integer.parseInt throws NumberFormatException if the stored id is not a decimal
            // integer.
            regionId = Integer.parseInt(storedShortRegionId);
        } else {
            Ilog.e(TAG, " storedShortRegionId ->  " + storedShortRegionId);
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hid", "031201");
        jsonObject.put("version", "1.1");
        jsonObject.put("region", regionId);


        Command command = new Command();
        command.setDestPort(50134);
        command.setData(jsonObject.toString().getBytes());
        // The proxy passes the JSON bytes through as they are and returns false for every
        // response; bind results come back through the discovery listener instead.
        command.setPackCommandProxy(new Command.PackCommandProxy() {
            @Override
            public byte[] packCommandData(byte[] bytes) {
                return bytes;
            }

            @Override
            public boolean parseCommandRspData(byte[] bytes) {
                return false;
            }
        });

        // 在局域网内广播设备发现命令
        LanCommManager.getBroadcaster().broadcast(command);
    }


    /**
     * Timeout check for the UDP path. Ticks below 60000 ms only log; at 60000 it cancels the poll,
     * stops the UDP loop and reports ERROR_TIMEOUT. It needs udpRunnable, which startUdpListening
     * sets first.
     */
    private void onUdpPollTick(Long time) {
        Ilog.d(TAG, "bindWnMode  accept time " + time);
        if (time >= TIMEOUT_MS) {
            // 绑定超时
            Ilog.i(TAG, "bindWnMode  bind timeout ");
            disposePoll();
            udpRunnable.setKeepRunning(false);
            notifyBindError(ILBindError.ERROR_TIMEOUT());
        }
    }

    @Deprecated
    private void startUdpListening(final DeviceInfo deviceInfo){
        // Port 5683 is set only when the runnable is first created; later calls reuse that
        // runnable and just replace its callback.
        if(udpRunnable == null){
            udpRunnable = new UDPRunnable(5683);
        }

        // 监听UDP的数据
        udpRunnable.setUdpReceiveCallback(packet -> onUdpPacket(deviceInfo, packet));
        ILThreadPool.DefaultThreadPool.getInstance().submit(udpRunnable);

        // 定时检查是否超时
        pollDisposable = Observable.interval(INITIAL_DELAY_MS, PERIOD_MS,
                        TimeUnit.MILLISECONDS)
                .map(LocalDiscoveryBindAction::toUdpPeriodMillis)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUdpPollTick);
    }

    private void onUdpPacket(DeviceInfo deviceInfo,DatagramPacket packet){
        // Only the received length is decoded, using the platform default charset.
        String strReceive = new String(packet.getData(), 0, packet.getLength());
        Ilog.d(TAG, " strReceive  strReceive -> " + strReceive);
        try {
            // Drops any prefix before the first brace. With no brace, indexOf returns -1,
            // substring throws, and the catch logs the exception.
            String substring = strReceive.substring(strReceive.indexOf("{"));
            Ilog.d(TAG, " strReceive  substring -> " + substring);
            ALLinkUdpBean bean = JSON.parseObject(substring, ALLinkUdpBean.class);
            if (bean == null) {
                return;
            }

            // Only device.info.notify messages are used; messages with any other method are
            // ignored.
            if (!TextUtils.equals(bean.getMethod(), "device.info.notify")) {
                return;
            }

            ALLinkUdpBean.ParamsBean params = bean.getParams();
            // Same rule as discovery: a token is required and productKey must equal the requested
            // model. A null params throws, and the catch logs it.
            if(TextUtils.isEmpty(params.getToken())){
                return;
            }

            if(!TextUtils.equals(params.getProductKey(),deviceInfo.getModel())){
                return;
            }
            // Listening and the timeout poll stop before the report, so a later packet or tick
            // cannot report again.
            udpRunnable.setKeepRunning(false);
            disposePoll();
            // Success is posted to the main thread, where the timeout ticks are also observed, so
            // the callback is read and cleared on one thread.
            ILThreadPool.MainThreadHandler.getInstance().post(()-> notifyBindFromParams(params));
            Log.d(TAG, "OnParserComplete: " + bean.toString());
        } catch (Exception e) {
            Ilog.e(TAG, "OnParserComplete Exception: " + e.toString());
        }
    }

    /**
     * Copies token, product key and device name into a new DeviceInfo, the same fields that
     * onDeviceFound uses.
     */
    private void notifyBindFromParams(ALLinkUdpBean.ParamsBean params) {
        // id化的时候需要token
        DeviceInfo imiDeviceInfo = new DeviceInfo();
        imiDeviceInfo.setToken(params.getToken());
        imiDeviceInfo.setModel(params.getProductKey());
        imiDeviceInfo.setDeviceName(params.getDeviceName());
        notifyBindSuccess(imiDeviceInfo);
    }

    /**
     * Same mapping as toPeriodMillis: tick n becomes n * 3000 ms.
     */
    private static Long toUdpPeriodMillis(Long x) {
        return x * PERIOD_MS;
    }
}
