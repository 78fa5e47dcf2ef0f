/*
 * String constants shared across the SDK: key and field names, plus one URL template.
 */
package com.veldevan.common.constant;

public interface ILConstants {
    String SP_USER_INFO_KEY = "sp_user_info_key";

    String CODE = "code";
    String MESSAGE = "message";
    String MSG = "msg";
    String RESULT = "result";
    String MAC = "mac";
    String PASSWORD = "password";
    String DEVICE_INFO = "deviceInfo";
    String USER_INFO = "userInfo";
    String BIND = "bind";
    String STATE = "state";


    /**
     * The {0} placeholder must be replaced with a value before this URL is used.
     */
    String DEVICE_ICON_URL = "https://cdn.device-assets.example/product/living/{0}/icon.png";

}
