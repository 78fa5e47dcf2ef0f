/*
 * Maps each ISDCardCode state query onto one fixed integer constant from 0 to 4: no card,
 * inserted, needs formatting, formatting in progress and out. Each getter returns its constant
 * unchanged, and nothing here converts or checks a reported value.
 */
package com.melvenex.cameralib.alibaba.apiimpl.sdcard;

import com.melvenex.cameralib.ui.sdcard.wapper.ISDCardCode;

public class ALSDCardCode implements ISDCardCode {
    public static final int SD_CARD_STATUS_NO = 0;//未插入
    public static final int SD_CARD_STATUS_IDE = 1;//已插入
    public static final int SD_CARD_STATUS_NO_FORMAT = 2;//未格式化
    public static final int SD_CARD_STATUS_FORMATING = 3;//格式化中
    public static final int SD_CARD_STATUS_OUT = 4;//流出

    @Override
    public int stateNo() {
        return SD_CARD_STATUS_NO;
    }

    @Override
    public int stateYes() {
        return SD_CARD_STATUS_IDE;
    }

    @Override
    public int stateNeedFormat() {
        return SD_CARD_STATUS_NO_FORMAT;
    }

    @Override
    public int stateForming() {
        return SD_CARD_STATUS_FORMATING;
    }

    @Override
    public int stateOut() {
        return SD_CARD_STATUS_OUT;
    }

}
