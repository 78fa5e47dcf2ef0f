/*
 * Shared base constants: the error code used when a reflective router call fails, and the logout
 * action string.
 */
package com.aliyun.iot.commonapp.base.constants;

public class Constants {

    public static final int ERROR_ROUTER_INVOKE_METHOD_FAILED = 40000;

    /**
     * 退出登录
     */
    public static final String LOGOUT_ACTION = "com.aliyun.iot.commonapp.LOGOUT";

}
