/*
 * Declares device operations that are shared across device types: adding a device; reading,
 * checking and setting a PIN code; refreshing link status; checking, querying and upgrading
 * firmware; and comparing versions. Most calls answer through ILCallback or CheckFirmwareListener,
 * while getPinCode, the one-argument queryFirmwareInfo and compareVersion return directly.
 * IDeviceManager declares every one of these methods with the same signature without extending
 * this interface, so a change here usually needs the matching change there.
 */
package com.veldevan.common.iot.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ICommDeviceManager {
    int DEVICE_OFFLINE = -2;

    void addDevice(DeviceInfo deviceInfo, ILCallback<String> callback);

    void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ILCallback<UpdateInfo> callback);

    void checkPinCode(DeviceInfo deviceInfo, String oldPINCode, ILCallback<String> callback);

    void updateDeviceLinkStatus(String devId, ILCallback<DeviceLinkStatus> callback);

    PinCodeData getPinCode(String deviceId);

    void setPinCode(DeviceInfo deviceInfo, String pincode, String oldCode, ILCallback<String> callback);

    /**
     * Listener for the asynchronous queryFirmwareInfo overload, both here and in IDeviceManager. A
     * failure carries an int code and a message.
     */
    interface CheckFirmwareListener {
        void onInfoSuccess(UpdateInfo updateInfo);

        void onFailed(int code, String msg);
    }

    UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo);

    /**
     * 查询固件升级信息
     */
    void queryFirmwareInfo(DeviceInfo deviceInfo, CheckFirmwareListener checkFirmwareListener);


    /**
     * 固件升级 状态回调
     */
    public interface updateFirmwareListener {
        void onSuccess();

        void onFailed(String msg);

        void onProgress(int progress);
    }

    /**
     * 固件升级
     */
    void updateFirmware(DeviceInfo deviceInfo, ILCallback<Void> callback);


    /**
     * 判断版本
     */
    boolean compareVersion(String version, String newest_version);

    /**
     * SOURCE retention means the annotation itself is dropped at compile time. Only the int
     * constants 0 to 3, which are implicitly public static final, exist at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface BindState {
        /**
         * 配网成功
         */
        int BIND_SUCCESS = 0;
        /**
         * 配网超时
         */
        int BIND_TIMEOUT = 1;
        /**
         * 配网失败
         */
        int BIND_FAILED = 2;
        /**
         * 无权限
         */
        int BIND_NO_ACCESS = 3;
    }


}
