package com.veldevan.common.protocol;

import com.veldevan.common.model.DeviceInfo;

/**
 * 把第三方厂商的设备对象转成 imi设备对象
 */
public interface IDeviceTransformBean<T> {

    /**
     * 转化的方法
     */
    DeviceInfo doTransform(T bean);
}
