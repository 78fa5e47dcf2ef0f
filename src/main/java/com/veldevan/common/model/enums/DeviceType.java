package com.veldevan.common.model.enums;

/**
 * 设备种类
 */
public enum DeviceType {

    /**
     * 摄像机
     */
    CAMERA,
    /**
     * 音响
     */
    SPEAKER,
    /**
     * 网关摄像机
     */
    GATEWAY_CAMERA,
    /**
     * 网关
     */
    GATEWAY,
    /**
     * 可穿戴设备
     */
    WEAR,
    /**
     * 门铃
     */
    DOORBELL,
    /**
     * 门锁
     */
    DOOR,
    /**
     * zigbee
     */
    ZIGBEE,

    /**
     * 其他
     */
    Other
}
