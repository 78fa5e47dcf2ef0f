/*
 * Gathers relative server paths for device sub-network and metadata, unbinding, renaming, device
 * lists, home rooms and home receive lists as implicitly public static final strings.
 */
package com.veldevan.iot.constant;

public interface URL {


    String DEV_SUBSET_NETWORK = "api/app_device/subset/network";
    /**
     * A prefix check against DEV_SUBSET_NETWORK also matches this longer path.
     */
    String DEV_SUBSET_NETWORK2_0 = "api/app_device/subset/network/info";
    String DEV_SUBSET_DEVICE_META = "api/app_device/subset/device_meta";

    String API_APP_DEVICE_UNBIND = "api/app_device/unbind";

    String API_APP_DEVICE_NICKNAME = "api/app_device/nickname";

    String API_APP_GET_DEVICES = "api/app_device/devices";

    String HOME_ROOM_MANAGE = "api/app/home/room/manage";// 房间管理列表

    String HOME_ROOM_DEVICE = "api/app/home/room/device";// 房间设备列表

    String HOME_RECEIVE = "api/app/home/receive";// 领取受赠的列表接口

    String HOME_RECEIVE_NO_INIT = "api/app/home/receive/no-init";// 领取受赠的列表接口，用于无group群组初始化成功后
}
