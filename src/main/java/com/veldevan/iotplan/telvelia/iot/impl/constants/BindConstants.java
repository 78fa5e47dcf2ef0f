/*
 * Three fixed String keys, each valued as its own name with a capital B; the class holds no state.
 */
package com.veldevan.iotplan.telvelia.iot.impl.constants;

public final class BindConstants {
    //是否是添加设备的类型
    public static final String bindDev_AddDeviceType = "BindDev_AddDeviceType";

    public static final String bindDev_AddDeviceError = "BindDev_AddDeviceError";

    public static final String bindDev_BindDeviceError = "BindDev_BindDeviceError";
}
