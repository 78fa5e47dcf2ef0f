/*
 * Home-binding modes that DeviceBindCenter accepts when a device is activated or added.
 */
package com.veldevan.iot.constant;

public enum ILDeviceBindHomeConfig {

    ILDeviceBindHomeConfigDefault, // 默认

    ILDeviceBindHomeConfigWithoutHome, // 不用初始化GroupKey


}
