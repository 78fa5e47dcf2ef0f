/*
 * Declares operations on the account's device list: fetching it, optionally for one group; reading
 * it back synchronously by id, parent id or gateway; updating a single entry; and clearing what is
 * held. It also keeps a current device through setCurrentDeviceInfo and getCurrentDeviceInfo, and
 * offers adding, removing and renaming. The firmware, PIN and link-status methods repeat the
 * signatures of ICommDeviceManager, and queryFirmwareInfo reuses its CheckFirmwareListener.
 */
package com.veldevan.common.iot.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface IDeviceManager {

    String ACTION_DEVICE_LIST_SUCCESS = "action_device_list_success";

    void setCurrentDeviceInfo(DeviceInfo deviceInfo);

    DeviceInfo getCurrentDeviceInfo();

    void queryDeviceList(ILCallback<List<DeviceInfo>> callback);

    void queryDeviceList(String group, ILCallback<List<DeviceInfo>> callback);

    List<DeviceInfo> getDevList();

    DeviceInfo getDev(String devId);

    void addDevice(DeviceInfo deviceInfo, ILCallback<String> callback);

    void removeDevice(DeviceInfo deviceInfo, ILCallback<String> callback);

    void renameDevice(String dev, String newName, ILCallback<String> callback);

    void renameDevice(String dev, String newName, boolean isName, ILCallback<String> callback);

    void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ILCallback<UpdateInfo> callback);

    void checkPinCode(DeviceInfo deviceInfo, String oldPINCode, ILCallback<String> callback);

    void updateDeviceLinkStatus(String devId, ILCallback<DeviceLinkStatus> callback);


    PinCodeData getPinCode(String deviceId);

    void setPinCode(DeviceInfo deviceInfo, String pincode, String oldCode, ILCallback<String> callback);

    /**
     * Overload that identifies the device by its id instead of a DeviceInfo and adds a notify
     * flag.
     */
    void removeDevice(String deviceId, boolean notify, ILCallback<String> callback);


    List<DeviceInfo> getSubDevList(String parentId);

    List<DeviceInfo> getOWGateWayList(String devId);

    List<DeviceInfo> getOWGateWayWifiList(String devId);


    List<DeviceInfo> geOWDevList();

    void updateDev(DeviceInfo deviceInfo);

    void clearCache();

    /**
     * Source-retained String constants whose letter case differs: "wifi" is lowercase while the
     * others are not. String comparison is case-sensitive, so compare against these constants
     * rather than against typed literals.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface GatewayType {
        String ZigBee = "ZigBee";
        String Ble = "Ble";
        String WIFI = "wifi";
    }

    UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo);

    void queryFirmwareInfo(DeviceInfo deviceInfo, ICommDeviceManager.CheckFirmwareListener checkFirmwareListener);

    void updateFirmware(DeviceInfo deviceInfo, ILCallback<Void> callback);

    /**
     * 判断版本
     */
    boolean compareVersion(String version, String newest_version);


}
