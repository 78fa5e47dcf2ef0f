package com.veldevan.link.lancomm.inter;

import com.veldevan.link.lancomm.data.Device;

/**
 * 设备监听器
 *
 */
public interface DeviceListener {
    /**
     * 设备列表更新（增加）后执行
     */
    void onDeviceAdd(Device device);

    /**
     * 设备列表更新（减少）后执行
     */
    void onDeviceRemove(Device device);
}
