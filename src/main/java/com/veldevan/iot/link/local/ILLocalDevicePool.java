/*
 * Keeps a per-user list of locally added devices in MMKV and uploads them to the cloud once the
 * network returns. Every read and write uses a key built from KV_KEY_LOCAL_DEV_LIST and the
 * current user id, so each user has a separate list. init registers a connectivity receiver that,
 * whenever the network is available, binds each entry not yet marked isLocalUpload and, on
 * success, marks it and saves the list back. Entries are identified by device name: lookups and
 * removals match when the given device id contains the stored name, and updates replace an entry
 * with the same name.
 */
package com.veldevan.iot.link.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.MMKVUtils;
import com.veldevan.iot.ILIotKit;
import com.veldevan.link.telvelia.model.TelveLiaBindSuccessResult;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

public class ILLocalDevicePool {

    private static final String TAG = "ILLocalDevicePool";

    private static final String KV_KEY_LOCAL_DEV_LIST = "key_local_dev_list";

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily, and JVM class initialisation ensures it is built once even with concurrent
     * callers.
     */
    private static class SingletonHolder {
        private static final ILLocalDevicePool instance = new ILLocalDevicePool();
    }

    private ILLocalDevicePool() {
    }

    public static ILLocalDevicePool getInstance() {
        return ILLocalDevicePool.SingletonHolder.instance;
    }

    /**
     * Returns an empty id instead of null when no user is logged in, so the storage key can still
     * be formed.
     */
    private String getUserId() {
        UserInfo userInfo = ILIotKit.getUserManager().getUser();
        return userInfo == null ? "" : userInfo.getUserID();
    }

    private void registerReceiverConnectivity() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    Log.e(TAG, "广播异常了");
                    return;
                }
                if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (ILNetworkUtils.isNetworkAvailable(context)) {
                        List<DeviceInfo> deviceList = MMKVUtils.getDeviceList(KV_KEY_LOCAL_DEV_LIST + "_" + getUserId());
                        if (ILCheckUtils.isEmpty(deviceList)) return;
                        Log.i(TAG, "网络连上了 " + deviceList);
                        // Each pending entry is bound separately. The callback changes the same
                        // DeviceInfo object held in deviceList and saves that list, so an entry
                        // whose bind failed keeps isLocalUpload false and is tried again on the
                        // next connectivity broadcast.
                        for (DeviceInfo deviceInfo : deviceList) {
                            if (deviceInfo == null) continue;
                            if (deviceInfo.isLocalUpload) continue;
                            // Uses local_device as the cloud nickname when the stored nickname is
                            // empty.
                            String nickName = TextUtils.isEmpty(deviceInfo.getNickName()) ? "local_device" : deviceInfo.getNickName();
                            JSONObject extData = new JSONObject();
                            extData.put("mac", deviceInfo.mac);
                            extData.put("deviceName", deviceInfo.getDeviceName());

                            bindStandAloneDevice(deviceInfo.getDeviceName(), nickName, deviceInfo.getModel(),
                                    deviceInfo.getCategoryKey(), extData, deviceInfo, deviceList);
                        }
                    } else {
                        Log.i(TAG, "网络断开了");
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApp.getApplication().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void init(Context context) {
        registerReceiverConnectivity();
    }

    /**
     * Returns early when no receiver is registered, so calling it twice or before init does
     * nothing.
     */
    public void release() {
        if (mBroadcastReceiver == null) return;
        BaseApp.getApplication().unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
    }

    public DeviceInfo getLocalDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        List<DeviceInfo> localDevice = getLocalDeviceList();
        for (DeviceInfo deviceInfo : localDevice) {
            // Matching by containment lets a full device id such as ABC123000000 find the entry
            // stored under the name ABC123; the first such entry in list order is returned.
            if (deviceId.contains(deviceInfo.getDeviceName())) {
                return deviceInfo;
            }
        }
        return null;
    }

    public List<DeviceInfo> getLocalDeviceList() {
        List<DeviceInfo> deviceList = MMKVUtils.getDeviceList(KV_KEY_LOCAL_DEV_LIST + "_" + getUserId());
        if (deviceList == null) {
            return new ArrayList<>();
        }
        return deviceList;
    }

    public void removeLocalDevice(DeviceInfo deviceInfo) {
        removeLocalDevice(deviceInfo.getDeviceId());
    }

    public void removeLocalDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        List<DeviceInfo> deviceList = MMKVUtils.getDeviceList(KV_KEY_LOCAL_DEV_LIST + "_" + getUserId());
        if (ILCheckUtils.isEmpty(deviceList)) {
            return;
        }
        // Only the first matching entry is removed, and storage is rewritten only when a match was
        // found.
        int remove = -1;
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo deviceInfo = deviceList.get(i);
            if (deviceId.contains(deviceInfo.getDeviceName())) {
                remove = i;
                Ilog.d(TAG, "removeLocalDevice: " + deviceInfo.toString());
                break;
            }
        }
        if (remove != -1) {
            deviceList.remove(remove);
            MMKVUtils.putDeviceList(KV_KEY_LOCAL_DEV_LIST + "_" + getUserId(), deviceList);
        }
    }

    public void updateDeviceToLocal(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            Ilog.d(TAG, "updateDeviceToLocal: device is null");
            return;
        }
        // Derives a missing name from the id by dropping its last six characters when they are all
        // zeros, so ABC123000000 becomes ABC123; this changes the caller's object.
        if(TextUtils.isEmpty(deviceInfo.getDeviceName()) && deviceInfo.getDeviceId().endsWith("000000")) {
            int nameLength = deviceInfo.getDeviceId().length() - 6;
            deviceInfo.setDeviceName(deviceInfo.getDeviceId().substring(0, nameLength));
        }

        Ilog.d(TAG, "updateDeviceToLocal: " + deviceInfo.toString());

        List<DeviceInfo> deviceList = MMKVUtils.getDeviceList(KV_KEY_LOCAL_DEV_LIST + "_" + getUserId());
        if (ILCheckUtils.isEmpty(deviceList)) {
            deviceList = new ArrayList<>();
        }
        int index  = -1;
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo dec = deviceList.get(i);
            if (TextUtils.equals(deviceInfo.getDeviceName(), dec.getDeviceName())) {
                index = i;
                break;
            }
        }
        // Removing any entry with the same name before appending keeps names unique and moves the
        // updated device to the end of the list.
        if (index > -1) {
            deviceList.remove(index);
        }

        deviceList.add(deviceInfo);

        MMKVUtils.putDeviceList(KV_KEY_LOCAL_DEV_LIST + "_" + getUserId(), deviceList);
    }

    /**
     * The device name is sent as the pid argument. On failure or a null result nothing is stored,
     * so the device stays pending. On success, deviceInfo, which is an element of deviceList, is
     * flagged, and the whole list read by the broadcast is written back under the current user's
     * key.
     */
    private void bindStandAloneDevice(String pid, String nickname, String model, String categoryKey,
                                      JSONObject extData, DeviceInfo deviceInfo, List<DeviceInfo> deviceList) {
        ILIotKit.getDeviceApi().bindIMIDevice(pid, nickname, model,
                categoryKey, extData, new ILCallback<TelveLiaBindSuccessResult>() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "bindIMIDevice onFailed: " + e.toString());
                    }

                    @Override
                    public void onSuccess(TelveLiaBindSuccessResult telveLiaBindSuccessResult) {
                        Ilog.i(TAG, "bindIMIDevice onSuccess: " + telveLiaBindSuccessResult);
                        if (telveLiaBindSuccessResult == null) {
                            Ilog.e(TAG, "bindStandAloneDevice TelveLiaBindSuccessResult is null !");
                            return;
                        }
                        deviceInfo.isLocalUpload = true;
                        MMKVUtils.putDeviceList(KV_KEY_LOCAL_DEV_LIST + "_" + getUserId(), deviceList);
                    }
                });
    }

}
