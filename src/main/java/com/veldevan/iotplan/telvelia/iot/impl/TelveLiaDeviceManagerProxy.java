/*
 * Implements the device manager interface by passing nearly every call straight to the IoT kit's
 * device manager. Device list queries are the exception. While the phone is on a device's own
 * hotspot, the list comes from the local device pool and is stored in the common device manager,
 * with online flags worked out from the SSID; otherwise the kit's cloud query runs. Both paths
 * register a plugin for each device's model and id before the caller gets the list, and the cloud
 * path also sends the local broadcast action_device_list_success.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.iot.protocol.ICommDeviceManager;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.framwork.plugin.PluginMgr;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;
import java.util.Map;

/**
 * Holds no state; each delegating method returns, or calls back with, exactly what the kit's
 * device manager gives.
 */
public class TelveLiaDeviceManagerProxy implements IDeviceManager {

    @Override
    public void addDevice(DeviceInfo deviceInfo, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().addDevice(deviceInfo, callback);
    }

    @Override
    public void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ILCallback<UpdateInfo> callback) {
        ILIotKit.getDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, callback);
    }


    @Override
    public void checkPinCode(DeviceInfo deviceInfo, String pinCode, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().checkPinCode(deviceInfo, pinCode, callback);
    }

    @Override
    public void clearCache() {
    }

    /**
     * 比较版本号大小
     */
    @Override
    public boolean compareVersion(String oldVersion, String newVersion) {
        return ILIotKit.getDeviceManager().compareVersion(oldVersion, newVersion);
    }

    @Override
    public List<DeviceInfo> geOWDevList() {
        return ILIotKit.getDeviceManager().geOWDevList();
    }

    @Override
    public DeviceInfo getCurrentDeviceInfo() {
        return ILIotKit.getDeviceManager().getCurrentDeviceInfo();
    }

    @Override
    public DeviceInfo getDev(String iotId) {
        return ILIotKit.getDeviceManager().getDev(iotId);
    }

    @Override
    public List<DeviceInfo> getDevList() {
        return ILIotKit.getDeviceManager().getDevList();
    }

    @Override
    public List<DeviceInfo> getOWGateWayList(String regex) {
        return ILIotKit.getDeviceManager().getOWGateWayList(regex);
    }

    @Override
    public List<DeviceInfo> getOWGateWayWifiList(String mac) {
        return ILIotKit.getDeviceManager().getOWGateWayWifiList(mac);
    }

    @Override
    public PinCodeData getPinCode(String iotId) {
        return ILIotKit.getDeviceManager().getPinCode(iotId);
    }


    @Override
    public List<DeviceInfo> getSubDevList(String rootId) {
        return ILIotKit.getDeviceManager().getSubDevList(rootId);
    }

    @Override
    public void queryDeviceList(ILCallback<List<DeviceInfo>> resultCallback) {
        // Without a keyword the query runs with an empty string; the hotspot path ignores the
        // keyword in either case.
        queryDeviceList("", resultCallback);
    }

    @Override
    public void queryDeviceList(String keyword, final ILCallback<List<DeviceInfo>> resultCallback) {
        // The SSID decides the source: the cloud query runs whenever checkLocalSSID rejects it.
        String ssid = NetWorkUtils.getSSID(BaseApp.getApplication());
        // 连接设备本地热点时，直接使用本地设备列表
        if (RegexUtils.checkLocalSSID(ssid)) {
            List<DeviceInfo> devList = ILLocalDevicePool.getInstance().getLocalDeviceList();
            // The common cache is cleared first, so entries from an earlier list are dropped
            // before the local devices are stored.
            IndependentHelper.getCommDeviceManager().clearCache();
            for (DeviceInfo deviceInfo : devList) {
                // A device counts as online when its MAC, with the colons removed, ends with the
                // SSID's last six characters, e.g. MAC 00:11:22:A1:B2:C3 with an SSID ending
                // A1B2C3; the match is case-sensitive, and a device with no MAC is offline.
                deviceInfo.setOnline(!TextUtils.isEmpty(deviceInfo.mac) && deviceInfo.mac.replaceAll(":", "").endsWith(ssid.substring(ssid.length() - 6)));
                IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
                // Plugins are registered by model and device id here, the same way as on the cloud
                // path.
                PluginMgr.getInstance().registerPlugin(deviceInfo.getModel(), deviceInfo.getDeviceId());
            }
            // A null callback is allowed on both paths; the devices are still stored and their
            // plugins registered.
            if (resultCallback != null) {
                resultCallback.onSuccess(devList);
            }
            return;
        }
        ILIotKit.getDeviceManager().queryDeviceList(keyword, new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                // Failures pass on the kit's ILException unchanged, and no broadcast is sent.
                if (resultCallback != null) {
                    resultCallback.onFailed(e);
                }
            }

            @Override
            public void onSuccess(List<DeviceInfo> deviceInfos) {
                // Each device's plugin is registered before the broadcast and the callback, so
                // both happen after registration is done.
                for (int i = 0; i < deviceInfos.size(); i++) {
                    DeviceInfo deviceInfo = deviceInfos.get(i);
                    PluginMgr.getInstance().registerPlugin(deviceInfo.getModel(), deviceInfo.getDeviceId());
                }
                // The broadcast goes out only on cloud success and before the caller's callback
                // runs.
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(new Intent("action_device_list_success"));
                if (resultCallback != null) {
                    resultCallback.onSuccess(deviceInfos);
                }
            }
        });
    }

    @Override
    public UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo) {
        // Synchronous form: returns whatever the kit reports, without a callback.
        return ILIotKit.getDeviceManager().queryFirmwareInfo(deviceInfo);
    }

    @Override
    public void queryFirmwareInfo(DeviceInfo deviceInfo, ICommDeviceManager.CheckFirmwareListener listener) {
        ILIotKit.getDeviceManager().queryFirmwareInfo(deviceInfo, listener);
    }

    @Override
    public void removeDevice(DeviceInfo deviceInfo, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().removeDevice(deviceInfo, callback);
    }

    @Override
    public void removeDevice(String iotId, boolean forceRefresh, ILCallback<String> callback) {
        // forceRefresh is passed through unchanged; its effect is decided by the kit.
        ILIotKit.getDeviceManager().removeDevice(iotId, forceRefresh, callback);
    }

    @Override
    public void renameDevice(String iotId, String nickName, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().renameDevice(iotId, nickName, callback);
    }


    @Override
    public void renameDevice(String iotId, String nickName, boolean displayName, ILCallback<String> callback) {
        // displayName is passed to the kit as given, alongside the new nickname.
        ILIotKit.getDeviceManager().renameDevice(iotId, nickName, displayName, callback);
    }

    @Override
    public void setCurrentDeviceInfo(DeviceInfo currentDeviceInfo) {
        ILIotKit.getDeviceManager().setCurrentDeviceInfo(currentDeviceInfo);
    }

    @Override
    public void setPinCode(DeviceInfo deviceInfo, String pinCode, String oldCode, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().setPinCode(deviceInfo, pinCode, oldCode, callback);
    }

    @Override
    public void updateDev(DeviceInfo deviceInfo) {
        ILIotKit.getDeviceManager().updateDev(deviceInfo);
    }

    @Override
    public void updateDeviceLinkStatus(String iotId, ILCallback<DeviceLinkStatus> callback) {
        ILIotKit.getDeviceManager().updateDeviceLinkStatus(iotId, callback);
    }

    @Override
    public void updateFirmware(DeviceInfo deviceInfo, ILCallback<Void> callback) {
        ILIotKit.getDeviceManager().updateFirmware(deviceInfo, callback);
    }

    private void getDeviceExtra(List<DeviceInfo> deviceInfos) {
        for (DeviceInfo device : deviceInfos) {
            if (device.getIsLocalConnect()) {
                final ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("iotId", device.getDeviceId());
                ILNetItem item = new ILNetItem.Builder()
                        .apiUrl("api/app_device/extra_info")
                        .params(ILJsonUtils.parseMap2JSON(params))
                        .create();
                ILNetKit.getDefault().request(item, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Map extraInfo = ILJsonUtils.fromJson(s, Map.class);
                        device.mac = (String) extraInfo.get("mac");
                        device.setDeviceName((String) extraInfo.get("deviceName"));
                        device.isLocalUpload = true;

                        IndependentHelper.getCommDeviceManager().updateDev(device);
                        ILLocalDevicePool.getInstance().updateDeviceToLocal(device);
                    }

                    @Override
                    public void onFailed(ILException e) {
                    }
                });
            }
        }
    }

}
