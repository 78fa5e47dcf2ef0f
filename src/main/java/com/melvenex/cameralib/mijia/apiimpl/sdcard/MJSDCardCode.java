/*
 * Maps the card states asked for through ISDCardCode onto the sdcard_status integers below. Shared
 * SD card pages can then compare a reported status without knowing these numbers; a usable card
 * reports 0 and a missing one 1.
 */
package com.melvenex.cameralib.mijia.apiimpl.sdcard;

import com.melvenex.cameralib.ui.sdcard.wapper.ISDCardCode;

/**
 * sdcard_status values of the non-AL cameras.
 */
public class MJSDCardCode implements ISDCardCode {
    public static final int SD_CARD_STATUS_NORMAL = 0;//正常
    public static final int SD_CARD_STATUS_NO = 1;//未插入
    public static final int SD_CARD_STATUS_NEED_FORMAT = 2;//需要格式化
    public static final int SD_CARD_STATUS_FORMATING = 3;//格式化中
    public static final int SD_CARD_STATUS_OUT = 4;//已弹出

    @Override
    public int stateNo() {
        return SD_CARD_STATUS_NO;
    }

    @Override
    public int stateYes() {
        return SD_CARD_STATUS_NORMAL;
    }

    @Override
    public int stateForming() {
        return SD_CARD_STATUS_FORMATING;
    }

    @Override
    public int stateNeedFormat() {
        return SD_CARD_STATUS_NEED_FORMAT;
    }

    @Override
    public int stateOut() {
        return SD_CARD_STATUS_OUT;
    }
}
