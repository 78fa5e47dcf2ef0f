package com.veldevan.independent.iot;

import com.veldevan.common.iot.protocol.listener.IDeviceListListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.iot.protocol.listener.IControlCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Device list access. The query methods report asynchronously through listeners, while the get
 * methods return lists synchronously.
 */
public interface ICommDeviceListManager {

    /**
     * Broadcast-style action name used to signal that the device list was loaded; listeners must
     * match this exact string.
     */
    String ACTION_DEVICE_LIST_SUCCESS = "action_device_list_success";

    /**
     * 查询设备列表
     * @param iDeviceListener
     */
    void queryDeviceList(IDeviceListListener<List<DeviceInfo>> iDeviceListener);


    /**
     * 查询子设备列表
     *
     * @param gatewayId
     * @param iDeviceListener
     */
    void querySubDeviceList(String gatewayId, IDeviceListListener<List<DeviceInfo>> iDeviceListener);


    /**
     * 获取设备信息
     *
     * @param deviceId
     * @return
     */
    DeviceInfo getDev(String deviceId);

    /**
     * 获取子设备列表
     * @param gatewayId
     * @return
     */
    List<DeviceInfo> getSubDevList(String gatewayId);

    /**
     * 查询设备
     * @param deviceId
     * @param iControlCallback
     */
    void queryDev(String deviceId,IControlCallback iControlCallback);

    /**
     * 刷新设备
     * @param deviceInfo
     */
    void updateDev(DeviceInfo deviceInfo);

    /**
     * 获取所有网关列表
     * @return
     */
    List<DeviceInfo> getDevList();

    /**
     * 获取OverSeasWifiGateWay列表
     * @return
     */
    List<DeviceInfo> geOWDevList();

    /**
     * 计算当前网关或、单灵类型的设备列表
     * @param deviceId
     * @return
     */
    List<DeviceInfo> getOWGateWayList(String deviceId);


    /**
     * 计算当前单体灵类型的设备列表
     * @param deviceId
     * @return
     */
    List<DeviceInfo> getOWGateWayWifiList(String deviceId);


    /**
     * Unlike queryDev, this takes no callback, so any result has to be observed some other way.
     */
    void queryDevice(String devId);


    /**
     * Gateway type names are kept only at source level for annotation checks; the values are
     * case-sensitive strings, for example "Ble" and "ZigBee".
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface GatewayType {
        String WIFI = "wifi";
        String Ble = "Ble";
        String ZigBee = "ZigBee";
        String camera_IPC031="camera_IPC031";
    }



}
