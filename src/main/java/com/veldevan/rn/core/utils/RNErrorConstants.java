/*
 * Fixed error maps for JS, in RnCallbackMapUtil's code and message shape: -100 for a missing file
 * and -102 for a null encryption key.
 */
package com.veldevan.rn.core.utils;

import com.facebook.react.bridge.WritableMap;

/**
 * Error maps shared by the camera kit; each is one instance, built when the class loads.
 */
public final class RNErrorConstants {

    public static final WritableMap CAN_NOT_FOUNT = RnCallbackMapUtil.getCommonErrorMap(-100, "file can not found");

    public static final WritableMap ENCRYPTION_KEY_NOT_FOUND = RnCallbackMapUtil.getCommonErrorMap(-102, "encryption key can not be null");
}
