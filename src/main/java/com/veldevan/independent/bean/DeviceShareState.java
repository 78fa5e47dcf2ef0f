/*
 * Enumerates the three states of a device share, each with a fixed integer code exposed by
 * getCode.
 */
package com.veldevan.independent.bean;

/**
 * 设备分享状态
 */
public enum DeviceShareState {
    pending(0),    //待对方接收
    accept(1),     //接受
    reject(2),     //拒绝
    ;

    final int mCode;

    DeviceShareState(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
