package com.melvenex.cameralib.ui.sdcard.wapper;

/**
 * 录像的编码
 */
public interface IRecordCode {

    /**
     * 常录
     */
    String alwaysRecord();

    /**
     * 事件录
     */
    String eventRecord();

    /**
     * 关闭录像
     */
    String closeRecord();
}
