/*
 * Integer SD card state codes, including formatting, needs-format and removed, whose values each
 * platform implementation supplies.
 */
package com.melvenex.cameralib.ui.sdcard.wapper;

/**
 * sDcard状态编码
 */
public interface ISDCardCode {

    int stateNo();

    int stateYes();

    /**
     * 正在格式化中
     */
    int stateForming();

    /**
     * 需要格式化
     */
    int stateNeedFormat();

    /**
     * 拔出
     */
    int stateOut();
}
