/*
 * JSON field names used as request parameter keys; ILBleApi builds its request bodies from the
 * first group.
 */
package com.veldevan.link.constant;

public interface DeviceConstant {
    String DEVICE_NAME = "deviceName";
    String PRODUCT_KEY = "productKey";

    String DEVICE_PUBLIC_KEY = "devicePublicKey";
    String DEVICE_SIGNATURE = "deviceSignature";
    String APP_PUBLIC_KEY = "appPublicKey";
    String APP_SECRET_TEXT = "appSecretText";
    String DEVICE_PK_APP = "devicePublicKeyApp";
    String DEVICE_PK_CLOUD = "devicePublicKeyCloud";
    /**
     * ILBleApi fills iotId from its feed argument.
     */
    String IOT_ID = "iotId";
    String COUNT = "count";
    String DIGITS_POWER = "digitsPower";

    /**
     * Keys from here on are not used by the requests in ILBleApi.
     */
    String IS_ALI = "isAli";
    String HOME_ID = "homeId";
    String ROOM_ID = "roomId";
    String PAGE_NO = "pageNo";
    String PAGE_SIZE = "pageSize";
    String NICK_NAME = "nickName";
    String DEFAULT_NAME = "defaultName";
    String GROUP_ID = "groupId";
    String CATEGORY_KEY = "categoryKey";
    String MAC = "mac";
    String EXTRA_INFO = "extraInfo";
}
