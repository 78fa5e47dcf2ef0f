// Stand-in for the Alibaba device-center SDK's LocalDeviceMgr: finds devices on the LAN by the
// "device.info.notify" JSON datagrams that they send (UDP, port notifyPort), and hands out the
// bind token that such a datagram carries. The devices themselves are not rebuilt: whatever
// sends those datagrams (a test on loopback) plays the device.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalDeviceMgr {
    /** UDP port on which devices announce themselves. */
    public static int notifyPort = 5683;

    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DeviceInfo> lanDevices = new LinkedHashMap<>();
    private final List<TokenWaiter> tokenWaiters = new ArrayList<>();
    private IDeviceDiscoveryListener discoveryListener;
    private DatagramSocket socket;

    private static final class TokenWaiter {
        final GetTokenParams params;
        final IOnTokenGetListerner listener;
        Runnable timeout;

        TokenWaiter(GetTokenParams params, IOnTokenGetListerner listener) {
            this.params = params;
            this.listener = listener;
        }

        boolean matches(DeviceInfo info) {
            return !TextUtils.isEmpty(info.token)
                    && TextUtils.equals(params.productKey, info.productKey)
                    && (TextUtils.isEmpty(params.deviceName) || TextUtils.equals(params.deviceName, info.deviceName));
        }
    }

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The types set, params map and context are ignored in this stub: it only listens for LAN
     * announcements on notifyPort and reports every device as LOCAL_ONLINE_DEVICE, whereas the SDK
     * searches for the discovery kinds that the set names.
     */
    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener listener) {
        synchronized (this) {
            discoveryListener = listener;
            lanDevices.clear();
        }
        ensureListening();
    }

    public void stopDiscovery() {
        synchronized (this) {
            discoveryListener = null;
        }
        closeIfIdle();
    }

    public synchronized List<DeviceInfo> getLanDevices() {
        return new ArrayList<>(lanDevices.values());
    }

    /**
     * This stub never reads params.interval and never polls. The only source of a token is an
     * announcement heard on the socket before params.timeout runs out, whereas the interval field
     * gives the time between the SDK's polls.
     */
    public void getDeviceToken(Context context, GetTokenParams params, IOnTokenGetListerner listener) {
        // Only an announcement made after this call counts: a token heard before may belong to
        // an earlier provisioning of the same device.
        final TokenWaiter waiter = new TokenWaiter(params, listener);
        synchronized (this) {
            tokenWaiters.add(waiter);
        }
        waiter.timeout = () -> {
            synchronized (LocalDeviceMgr.this) {
                if (!tokenWaiters.remove(waiter)) {
                    return;
                }
            }
            closeIfIdle();
            listener.onFail(new DCErrorCode("GetTokenTimeout", "101").setMsg("no token from the device in " + params.timeout + " ms"));
        };
        mainHandler.postDelayed(waiter.timeout, params.timeout);
        ensureListening();
    }

    private static GetTokenResult toResult(DeviceInfo info) {
        GetTokenResult result = new GetTokenResult();
        result.productKey = info.productKey;
        result.deviceName = info.deviceName;
        result.token = info.token;
        return result;
    }

    private synchronized void ensureListening() {
        if (socket != null) {
            return;
        }
        try {
            DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(notifyPort));
            socket = s;
        } catch (IOException e) {
            return;
        }
        final DatagramSocket s = socket;
        Thread thread = new Thread(() -> receiveLoop(s), "LocalDeviceMgr");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void closeIfIdle() {
        if (discoveryListener == null && tokenWaiters.isEmpty() && socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void receiveLoop(DatagramSocket s) {
        byte[] buffer = new byte[4096];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                return;
            }
            DeviceInfo info = parseNotify(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            if (info != null) {
                onDeviceNotify(info, packet.getAddress().getHostAddress());
            }
        }
    }

    private static DeviceInfo parseNotify(String text) {
        int start = text.indexOf('{');
        if (start < 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text.substring(start));
            if (!"device.info.notify".equals(json.optString("method"))) {
                return null;
            }
            JSONObject params = json.getJSONObject("params");
            DeviceInfo info = new DeviceInfo();
            info.productKey = params.optString("productKey", null);
            info.deviceName = params.optString("deviceName", null);
            info.token = params.optString("token", null);
            info.mac = params.optString("mac", null);
            return TextUtils.isEmpty(info.productKey) ? null : info;
        } catch (Exception e) {
            return null;
        }
    }

    private void onDeviceNotify(DeviceInfo info, String ip) {
        info.addExtraDeviceInfo("ip", ip);
        final List<TokenWaiter> done = new ArrayList<>();
        final IDeviceDiscoveryListener listener;
        final List<DeviceInfo> devices;
        synchronized (this) {
            lanDevices.put(info.productKey + "/" + info.deviceName, info);
            for (TokenWaiter w : tokenWaiters) {
                if (w.matches(info)) {
                    done.add(w);
                }
            }
            tokenWaiters.removeAll(done);
            listener = discoveryListener;
            devices = new ArrayList<>(lanDevices.values());
        }
        mainHandler.post(() -> {
            for (TokenWaiter w : done) {
                mainHandler.removeCallbacks(w.timeout);
                w.listener.onSuccess(toResult(info));
            }
            if (listener != null && listener == discoveryListener) {
                listener.onDeviceFound(DiscoveryType.LOCAL_ONLINE_DEVICE, devices);
            }
            closeIfIdle();
        });
    }
}
