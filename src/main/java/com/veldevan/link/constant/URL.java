/*
 * Relative API paths, with no leading slash, for device requests.
 */
package com.veldevan.link.constant;

public interface URL {
    String API_LOCK_CIPHERS = "api/app_device/lock/ciphers"; //获取锁动态密码
    String API_EXTRA_INFO = "api/app_device/extra_info";//设备配网参数
    String API_EXTRA_INFO_GET = "api/app_device/extra_info/get";//设备配网参数2.0

    /**
     * ILBleApi uses this path and the two LMTK paths below, plus the ciphers and extra_info paths
     * above.
     */
    String API_BLE_DEVICE_INIT = "api/device_init/ble/tk";//获取设备秘钥
    /**
     * The unbind, bind and subset paths are not requested by ILBleApi.
     */
    String API_BLE_DEVICE_UNBIND = "api/app_device/unbind";//解绑设备


    String API_BLE_LMTK = "api/device_init/ble/lmtk";
    String API_BLE_LMTK_CONFIRM = "api/device_init/ble/lmtk/confirm";

    /**
     * 通过配网2.0的接口绑定设备
     */
    String API_BLE_DEVICE_BIND = "api/app_device/bind/v2";


    String DEV_SUBSET_DEVICE_META = "api/app_device/subset/device_meta";

    String DEV_SUBSET_NETWORK = "api/app_device/subset/network";

    String DEV_SUBSET_NETWORK2_0 = "api/app_device/subset/network/info";
}
