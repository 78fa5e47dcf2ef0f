/*
 * Picks the ISDCardCode implementation for a product id, returning ALSDCardCode when
 * IotPlatformUtils.isAL accepts it and MJSDCardCode for any other pid.
 */
package com.melvenex.cameralib.ui.sdcard.wapper;

import com.veldevan.independent.utils.IotPlatformUtils;
import com.melvenex.cameralib.alibaba.apiimpl.sdcard.ALSDCardCode;
import com.melvenex.cameralib.mijia.apiimpl.sdcard.MJSDCardCode;

public class SDCardCodeFactory {

    /**
     * 根据米家还是阿里来创建sdcard code的对象
     */
    public static ISDCardCode create(String pid) {
        if (IotPlatformUtils.isAL(pid)) {
            return new ALSDCardCode();
        }
        return new MJSDCardCode();
    }
}
