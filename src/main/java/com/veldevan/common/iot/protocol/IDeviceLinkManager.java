/*
 * Declares the steps for onboarding a device: discovery with a mode and a timeout that returns the
 * devices found, binding a device by an ILLinkType, and stopping either step. Binding progress
 * arrives through IBindDeviceCallback, from start through to success or error. That callback can
 * also hand the caller a list of access points to choose from, together with a reply listener. The
 * interface also exposes QR-code strings, a bind key, a bind-state check for a device id, and the
 * current link list.
 */
package com.veldevan.common.iot.protocol;

import androidx.annotation.Nullable;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.CheckBindBean;
import com.veldevan.common.iot.model.QRCodeBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;

import java.util.List;

public interface IDeviceLinkManager {

    void startDiscoveryDevice(ILDiscoveryType mode, int timeout, ILCallback<List<DeviceInfo>> callback);

    void stopDiscovery();

    /**
     * wifiInfo is marked nullable, so implementations must handle a null value.
     */
    void bindDevice(ILLinkType type, @Nullable WifiInfo wifiInfo, DeviceInfo deviceInfo, IBindDeviceCallback callback);

    /**
     * Overload that takes no Wi-Fi details and reports a single string result through ILCallback,
     * rather than the staged IBindDeviceCallback events.
     */
    void bindDevice(ILLinkType type, DeviceInfo pk, ILCallback<String> callback);

    void stopBindDevice();

    void getQrCodeStr(String model, ILCallback<QRCodeBean> callback);

    void getQrCodeStr(WifiInfo wifiInfo, ILCallback<QRCodeBean> callback);

    void getBindKey(ILCallback<String> callback);

    void checkBindState(String deviceId, ILCallback<CheckBindBean> callback);

    List<DeviceInfo> getDevLinkList();

    interface IDeviceScanListener {
        void onDeviceFound(List<DeviceInfo> devices);
    }

    /**
     * 配网状态
     */
    interface IBindDeviceCallback {

        /**
         * 配网开始
         */
        void onBindStart();

        /**
         * 配网中
         */
        void onBinding();

        /**
         * 配网成功
         */
        void onBindSuccess(DeviceInfo deviceInfo);

        /**
         * 配网详细状态回调
         */
        void onBindState(ILBindState state);

        /**
         * 配网失败回调
         */
        void onBindError(ILBindError error);

        /**
         * WIFI列表返回结果
         */
        void onBindApSelect(List<ApDeviceInfo> deviceInfoList, IApDeviceInfoCallback listener);
    }


}
