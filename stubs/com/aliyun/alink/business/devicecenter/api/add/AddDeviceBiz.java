// Stand-in for the Alibaba device-center SDK's AddDeviceBiz (soft-AP provisioning): sends the
// router's name and password as one JSON datagram to the device's hotspot address
// (deviceApHost:deviceApPort), then waits for the device to announce itself with its bind token
// on the LAN (LocalDeviceMgr). The device is not rebuilt: whatever answers there (a test on
// loopback) plays it.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class AddDeviceBiz {
    /** Where the device listens while it runs its own hotspot. */
    public static String deviceApHost = "192.168.4.1";
    public static int deviceApPort = 65123;

    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DeviceInfo device;
    private Context context;
    private IAddDeviceListener listener;
    private int session;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        this.context = context;
        this.listener = listener;
        final int current = ++session;
        if (device == null || device.productKey == null) {
            post(current, () -> listener.onPreCheck(false, new DCErrorCode("USER_INVOKE_ERROR", "101").setSubcode("101").setMsg("device not set")));
            return;
        }
        post(current, () -> listener.onPreCheck(true, new DCErrorCode("SUCCESS", "0").setSubcode("0").setMsg("pre-check passed")));
        post(current, () -> listener.onProvisionPrepare(1));
    }

    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
        final int current = session;
        final IAddDeviceListener l = listener;
        final DeviceInfo d = device;
        if (l == null || d == null) {
            return;
        }
        post(current, l::onProvisioning);
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                JSONObject params = new JSONObject();
                params.put("ssid", ssid);
                params.put("passwd", password);
                params.put("productKey", d.productKey);
                params.put("deviceName", d.deviceName);
                if (d.regionInfo != null) {
                    params.put("regionId", d.regionInfo.shortRegionId);
                }
                JSONObject msg = new JSONObject();
                msg.put("method", "awss.device.wifi.config");
                msg.put("params", params);
                byte[] bytes = msg.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(deviceApHost), deviceApPort));
            } catch (Exception e) {
                post(current, () -> l.onProvisionedResult(false, null,
                        new DCErrorCode("SendWifiInfoFail", "102").setSubcode("102").setMsg(e.toString())));
                return;
            }
            post(current, () -> l.onProvisionStatus(ProvisionStatus.PROVISION_APP_TOKEN));
            GetTokenParams tokenParams = new GetTokenParams();
            tokenParams.productKey = d.productKey;
            tokenParams.deviceName = d.deviceName;
            tokenParams.timeout = timeoutSeconds * 1000L;
            mainHandler.post(() -> LocalDeviceMgr.getInstance().getDeviceToken(context, tokenParams, new IOnTokenGetListerner() {
                @Override
                public void onSuccess(GetTokenResult result) {
                    DeviceInfo provisioned = new DeviceInfo();
                    provisioned.productKey = result.productKey;
                    provisioned.deviceName = result.deviceName;
                    provisioned.token = result.token;
                    provisioned.linkType = d.linkType;
                    if (current == session) l.onProvisionedResult(true, provisioned, null);
                }

                @Override
                public void onFail(DCErrorCode errorCode) {
                    if (current == session) l.onProvisionedResult(false, null,
                            new DCErrorCode("ProvisionTimeout", "103").setSubcode("103").setMsg(errorCode.msg));
                }
            }));
        }, "AddDeviceBiz").start();
    }

    private void post(int current, Runnable r) {
        mainHandler.post(() -> {
            if (current == session) r.run();
        });
    }

    public void stopAddDevice() {
        session++;
        listener = null;
    }

    @SuppressWarnings("deprecation")
    public String getCurrentSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getConnectionInfo() == null || wifi.getConnectionInfo().getSSID() == null) {
            return "";
        }
        return wifi.getConnectionInfo().getSSID().replace("\"", "");
    }
}
