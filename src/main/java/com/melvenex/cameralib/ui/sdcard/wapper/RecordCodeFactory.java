/*
 * Picks the IRecordCode implementation for a product id: ALRecordCode when IotPlatformUtils.isAL
 * accepts the pid, and MJRecordCode for every other pid.
 */
package com.melvenex.cameralib.ui.sdcard.wapper;

import com.veldevan.independent.utils.IotPlatformUtils;
import com.melvenex.cameralib.alibaba.apiimpl.sdcard.ALRecordCode;
import com.melvenex.cameralib.mijia.apiimpl.sdcard.MJRecordCode;

/**
 * factory class of {@link IRecordCode}
 */
public class RecordCodeFactory {

    public static IRecordCode create(String pid) {
        if (IotPlatformUtils.isAL(pid)) {
            return new ALRecordCode();
        }
        return new MJRecordCode();
    }
}
