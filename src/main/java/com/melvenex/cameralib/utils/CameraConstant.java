/*
 * Two string key constants, named for a preferences entry and an Intent extra.
 */
package com.melvenex.cameralib.utils;

/**
 * 常量放在这里
 */
public final class CameraConstant {
    public static final String SP_KEY_DEVICE_USE_RN_FORCE = "sp_key_device_use_rn_force";
    public static final String INTENT_DATA_DEVICE_INFO = "intent_data_device_info";
}
