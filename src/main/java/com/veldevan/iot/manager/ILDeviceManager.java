/*
 * Keeps a cache of devices fetched through ILIotKit's device API, stored as DeviceInfo objects,
 * and answers device lookups from that cache. PIN code, firmware and link-status calls go to the
 * ALDeviceManager singleton. queryDeviceList fetches raw ILDeviceInfo records and passes them to
 * refreshDeviceInfo, which converts each one with parseIMIDeviceInfo. It fills two shared maps:
 * every device by device id, and sub-devices grouped by hub id. The getters read only these maps,
 * so they return nothing useful until a query has succeeded, and clearCache empties both maps;
 * rename and remove go straight to the API without changing the cache.
 */
package com.veldevan.iot.manager;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.iot.protocol.ICommDeviceManager;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.iot.ILIotKit;
import com.veldevan.link.telvelia.model.ILDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ILDeviceManager implements IDeviceManager {

    private static final String TAG = "ILDeviceManager";
    /**
     * Room ids that isIMIRoom accepts, which send 100 instead of 20 as the last query argument;
     * only ROOM_FOR_IMIID also makes the room query rebuild the cache from scratch.
     */
    private static final String ROOM_FOR_IMIID = "roomForImi";
    private static final String ROOM_FOR_SHARE_DEVICEID = "roomForShareDevice";

    private ILDeviceManager() {
    }

    public static ILDeviceManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialised by the JVM on the first getInstance call, so the single
     * instance is created lazily and only once.
     */
    private static class SingletonHolder {
        private static final ILDeviceManager instance = new ILDeviceManager();
    }

    /**
     * Every cached device keyed by its device id (the iot id); as a HashMap it gives no ordering
     * to getDevList or the filtered lists.
     */
    private final Map<String, DeviceInfo> mAllDeviceList = new HashMap<>();

    /**
     * Sub-device lists keyed by parent hub iot id; a subset device is grouped only when its hub
     * appears in the same fetched batch.
     */
    private final Map<String, List<DeviceInfo>> mSubDeviceMap = new HashMap<>();
    /**
     * Only its device id matters: getCurrentDeviceInfo resolves that id against the cache each
     * time.
     */
    private DeviceInfo mDeviceInfo;

    @Override
    public void queryDeviceList(ILCallback<List<DeviceInfo>> callback) {
        // An empty room id selects the fetch-everything branch below.
        queryDeviceList("", callback);
    }

    @Override
    public void clearCache() {
        mAllDeviceList.clear();
        mSubDeviceMap.clear();
    }

    @Override
    public void queryDeviceList(String roomId, ILCallback<List<DeviceInfo>> callback) {
        // A non-empty room id queries that room and returns the cached entries for the returned
        // devices, in response order; an empty one fetches all devices and returns the whole
        // cache.
        if (!TextUtils.isEmpty(roomId)) {
            ILIotKit.getDeviceApi().getIMIRoomDevice(new ILCallback<List<ILDeviceInfo>>() {
                @Override
                public void onFailed(ILException exception) {
                    callback.onFailed(exception);
                }

                @Override
                public void onSuccess(List<ILDeviceInfo> devices) {
                    // Only ROOM_FOR_IMIID clears the cache first; any other room merges into it,
                    // so devices cached by earlier queries remain.
                    refreshDeviceInfo(devices, TextUtils.equals(roomId, ROOM_FOR_IMIID));
                    List<DeviceInfo> deviceInfoList = new ArrayList<>();
                    for (ILDeviceInfo device : devices) {
                        // refreshDeviceInfo has just stored every returned device under its iot
                        // id, so this yields the freshly parsed object, not the older sub-device
                        // entry that may have been updated in place.
                        if (mAllDeviceList.get(device.getIotId()) != null) {
                            deviceInfoList.add(mAllDeviceList.get(device.getIotId()));
                        }
                    }
                    callback.onSuccess(deviceInfoList);
                }
            }, roomId, 1, !isIMIRoom(roomId) ? 20 : 100);
        } else {
            // Called with a null room id, so the result is the full device set, and the refresh
            // flag true rebuilds both maps from this response.
            ILIotKit.getDeviceApi().getIMIDevices(new ILCallback<List<ILDeviceInfo>>() {
                @Override
                public void onFailed(ILException exception) {
                    callback.onFailed(exception);
                }

                @Override
                public void onSuccess(List<ILDeviceInfo> devices) {
                    refreshDeviceInfo(devices, true);
                    // After the rebuild the cache holds exactly this response, with duplicate ids
                    // collapsed to the last one.
                    callback.onSuccess(new ArrayList<>(mAllDeviceList.values()));
                }
            }, null, 1, 100);
        }
    }

    /**
     * True for exactly the two listed room ids; any other non-empty id takes 20 as the last query
     * argument.
     */
    private boolean isIMIRoom(String roomId) {
        return ROOM_FOR_SHARE_DEVICEID.equals(roomId) || ROOM_FOR_IMIID.equals(roomId);
    }

    /**
     * Linear scan by iot id, called once per subset device, so a refresh is quadratic in the batch
     * size.
     */
    private boolean isExistsHub(List<ILDeviceInfo> devices, String hubId) {
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(devices.get(i).getIotId(), hubId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With refresh true both maps are cleared and rebuilt; with false each device is merged into
     * existing entries. In both modes every device ends up in mAllDeviceList.
     */
    private void refreshDeviceInfo(List<ILDeviceInfo> devices, boolean refresh) {
        if (refresh) {
            mSubDeviceMap.clear();
            mAllDeviceList.clear();
        }

        // The clearing above runs before this return, so an empty or null response in refresh mode
        // leaves the cache empty.
        if (ILCheckUtils.isEmpty(devices)) {
            return;
        }

        for (int i = 0; i < devices.size(); i++) {
            ILDeviceInfo device = devices.get(i);
            DeviceInfo deviceInfo = parseIMIDeviceInfo(device);

            // A subset device whose hub is missing from this batch is cached only in
            // mAllDeviceList and never appears in getSubDevList.
            if (device.isSubset() && isExistsHub(devices, device.getParentIotId())) {
                List<DeviceInfo> subDevices = mSubDeviceMap.get(device.getParentIotId());
                if (subDevices == null) {
                    subDevices = new ArrayList<>();
                }

                boolean update = false;
                if (refresh) {
                    // The map was cleared, so there is nothing to match; the same id appearing
                    // twice in one batch is appended twice.
                    subDevices.add(deviceInfo);
                    update = true;
                } else {
                    // Merge mode copies fresh fields onto an existing entry with the same id, so
                    // callers holding that object see the update. Model, time, local-connect flag,
                    // device type and subset flag are not among the copied fields.
                    for (int j = 0; j < subDevices.size(); j++) {
                        DeviceInfo subDev = subDevices.get(j);
                        if (TextUtils.equals(subDev.getDeviceId(), device.getIotId())) {
                            subDev.setName(deviceInfo.getName());
                            subDev.setShare(deviceInfo.getShare());
                            subDev.setOnline(deviceInfo.getOnline());
                            subDev.setNickName(deviceInfo.getNickName());
                            subDev.setDeviceName(deviceInfo.getDeviceName());
                            subDev.setIcon(deviceInfo.getIcon());
                            subDev.setUseRn(deviceInfo.isUseRn());
                            subDev.setAli(deviceInfo.isAli());
                            subDev.setCategoryKey(deviceInfo.getCategoryKey());
                            subDev.setIsCheckFirmware(deviceInfo.getIsCheckFirmware());
                            subDev.setHomeId(deviceInfo.getHomeId());
                            subDev.setHomeName(deviceInfo.getHomeName());
                            subDev.setRoomName(deviceInfo.getRoomName());
                            subDev.setRoomId(deviceInfo.getRoomId());
                            subDev.setDisplay(deviceInfo.getDisplay());
                            update = true;
                        }
                    }
                    // No existing entry matched, so the device is added as a new sub-device of
                    // this hub.
                    if (!update) {
                        subDevices.add(deviceInfo);
                    }
                }
                // Needed because a list created above for a new hub is not yet in the map.
                mSubDeviceMap.put(device.getParentIotId(), subDevices);
            }
            // Replaces any cached entry with the same id, whether or not the device is a
            // sub-device.
            mAllDeviceList.put(deviceInfo.getDeviceId(), deviceInfo);
        }
    }

    @Override
    public void renameDevice(String deviceId, String nickName, ILCallback<String> callback) {
        // Takes isAli from the cached entry, so the device must already be cached by a list query
        // or updateDev.
        renameDevice(deviceId, nickName, getInstance().getDev(deviceId).isAli(), callback);
    }

    @Override
    public void renameDevice(String deviceId, String nickName, boolean isAli, ILCallback<String> callback) {
        ILIotKit.getDeviceApi().renameIMIDevice(callback, deviceId, nickName, isAli);
    }

    @Override
    public void addDevice(DeviceInfo deviceInfo, ILCallback<String> callback) {
        // Adding devices and the PIN code, firmware and link-status methods below delegate to the
        // ALDeviceManager singleton; none of them read or change this cache.
        ALDeviceManager.getInstance().addDevice(deviceInfo, callback);
    }

    @Override
    public PinCodeData getPinCode(String deviceId) {
        return ALDeviceManager.getInstance().getPinCode(deviceId);
    }

    @Override
    public void setPinCode(DeviceInfo deviceInfo, String pinCode, String oldCode, ILCallback<String> callback) {
        ALDeviceManager.getInstance().setPinCode(deviceInfo, pinCode, oldCode, callback);
    }

    @Override
    public void removeDevice(String deviceId, boolean isAli, ILCallback<String> callback) {
        ILIotKit.getDeviceApi().removeIMIDevice(callback, deviceId, isAli);
    }

    @Override
    public void checkPinCode(DeviceInfo deviceInfo, String pinCode, ILCallback<String> callback) {
        ALDeviceManager.getInstance().checkPinCode(deviceInfo, pinCode, callback);
    }

    @Override
    public void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ILCallback<UpdateInfo> callback) {
        ALDeviceManager.getInstance().checkFirmwareUpgradeInfo(deviceInfo, callback);
    }

    @Override
    public void updateFirmware(DeviceInfo deviceInfo, ILCallback<Void> callback) {
        ALDeviceManager.getInstance().updateFirmware(deviceInfo, callback);
    }

    @Override
    public void updateDeviceLinkStatus(String deviceId, ILCallback<DeviceLinkStatus> callback) {
        ALDeviceManager.getInstance().updateDeviceLinkStatus(deviceId, callback);
    }

    @Override
    public void queryFirmwareInfo(DeviceInfo deviceInfo, ICommDeviceManager.CheckFirmwareListener listener) {
        ALDeviceManager.getInstance().queryFirmwareInfo(deviceInfo, listener);
    }

    @Override
    public boolean compareVersion(String version1, String version2) {
        return ALDeviceManager.getInstance().compareVersion(version1, version2);
    }

    @Override
    public void removeDevice(DeviceInfo deviceInfo, ILCallback<String> callback) {
        // Uses the passed object's isAli flag and needs no cache lookup.
        removeDevice(deviceInfo.getDeviceId(), deviceInfo.isAli(), callback);
    }

    @Override
    public UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo) {
        return ALDeviceManager.getInstance().queryFirmwareInfo(deviceInfo);
    }

    /**
     * Maps one API record to a new DeviceInfo. Share is true when owned differs from 1, and online
     * is true only when status equals 1. The category key picks the device type, checked in order:
     * "gateway" with the matched model gives GATEWAY_CAMERA, "gateway" with any other model gives
     * GATEWAY, and an unknown or null key gives Other.
     */
    public static DeviceInfo parseIMIDeviceInfo(ILDeviceInfo device) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(device.getIotId());
        deviceInfo.setName(device.getProductName());
        deviceInfo.setModel(device.getProductKey());
        deviceInfo.setShare(device.getOwned() != 1);
        deviceInfo.setOnline(device.getStatus() == 1);
        deviceInfo.setNickName(device.getNickName());
        deviceInfo.setDeviceName(device.getDeviceName());
        deviceInfo.setTime(device.getGmtModified());
        deviceInfo.setIcon(device.getProductImage());
        deviceInfo.setUseRn(device.isUseRn());
        String categoryKey = device.getCategoryKey();
        deviceInfo.setAli(device.isAli());
        deviceInfo.setCategoryKey(categoryKey);
        deviceInfo.setIsCheckFirmware(device.getIsCheckFirmware());
        deviceInfo.setHomeId(device.getHomeId());
        deviceInfo.setHomeName(device.getHomeName());
        deviceInfo.setRoomName(device.getRoomName());
        deviceInfo.setRoomId(device.getRoomId());
        deviceInfo.setIsLocalConnect(device.isUseLocalConnect());
        if (TextUtils.equals("camera", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.CAMERA);
        } else if (TextUtils.equals("gateway", categoryKey) && TextUtils.equals(deviceInfo.getModel(), "a1B1tBn2SdK")) {
            deviceInfo.setDeviceType(DeviceType.GATEWAY_CAMERA);
        } else if (TextUtils.equals("wear", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.WEAR);
        } else if (TextUtils.equals("doorbell", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.DOORBELL);
        } else if (TextUtils.equals("zigbee", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.ZIGBEE);
        } else if (TextUtils.equals("door", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.DOOR);
        } else if (TextUtils.equals("gateway", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.GATEWAY);
        } else {
            deviceInfo.setDeviceType(DeviceType.Other);
        }

        // A plug value of "live" gives LIVE; any other value, null included, gives Other.
        if (TextUtils.equals("live", device.getPlug())) {
            deviceInfo.setDisplay(DeviceInfo.DisplayType.LIVE);
        } else {
            deviceInfo.setDisplay(DeviceInfo.DisplayType.Other);
        }
        deviceInfo.setSubset(device.isSubset());
        return deviceInfo;
    }

    @Override
    public DeviceInfo getDev(String deviceId) {
        // Null when the id is not cached, for example before any query or after clearCache.
        return mAllDeviceList.get(deviceId);
    }

    @Override
    public List<DeviceInfo> getDevList() {
        // A new list each call, though the DeviceInfo objects in it are the cached ones.
        return new ArrayList<>(mAllDeviceList.values());
    }

    @Override
    public void updateDev(@NonNull DeviceInfo deviceInfo) {
        // Replaces the entry by device id only; mSubDeviceMap is untouched, so a hub's list may
        // still hold the previous object.
        mAllDeviceList.put(deviceInfo.getDeviceId(), deviceInfo);
    }

    @Override
    public List<DeviceInfo> getSubDevList(String hubId) {
        List<DeviceInfo> subDeviceInfos = mSubDeviceMap.get(hubId);
        // Returns the cached list itself, so changes a caller makes to it alter the cache; an
        // unknown hub gets a fresh empty list.
        return subDeviceInfos == null ? new ArrayList<DeviceInfo>() : subDeviceInfos;
    }

    /**
     * Collects cached devices typed GATEWAY or DOOR, shared ones included.
     */
    @Override
    public List<DeviceInfo> getOWGateWayList(String uid) {
        List<DeviceInfo> deviceInfo = new ArrayList<>();
        Log.d(TAG, "getOWGateWayList:mAllDeviceList  " + mAllDeviceList.toString());
        for (DeviceInfo device : mAllDeviceList.values()) {
            Log.d(TAG, "getOWGateWayList: " + device.toString());
            if (device.getDeviceType() == DeviceType.GATEWAY || device.getDeviceType() == DeviceType.DOOR) {
                deviceInfo.add(device);
            }
        }
        return deviceInfo;
    }

    /**
     * Only owned devices, meaning share is false, that parseIMIDeviceInfo typed as GATEWAY_CAMERA.
     */
    @Override
    public List<DeviceInfo> getOWGateWayWifiList(String uid) {
        List<DeviceInfo> deviceInfo = new ArrayList<>();
        for (DeviceInfo device : mAllDeviceList.values()) {
            if (!device.getShare() && device.getDeviceType() == DeviceType.GATEWAY_CAMERA) {
                Log.d(TAG, "geOWGateWayWifiList     deviceInfo : " + device.toString());
                deviceInfo.add(device);
            }
        }
        return deviceInfo;
    }

    /**
     * Every cached device whose share flag is false, i.e. whose owned value was 1.
     */
    @Override
    public List<DeviceInfo> geOWDevList() {
        List<DeviceInfo> deviceInfo = new ArrayList<>();
        for (DeviceInfo device : mAllDeviceList.values()) {
            if (!device.getShare()) {
                deviceInfo.add(device);
            }
        }
        return deviceInfo;
    }

    @Override
    public void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    @Override
    public DeviceInfo getCurrentDeviceInfo() {
        // Resolves the stored id against the cache, so it returns the latest refreshed object, or
        // null once that id is no longer cached.
        return mDeviceInfo == null ? null : getDev(mDeviceInfo.getDeviceId());
    }
}
