/*
 * Base address plus relative endpoint paths for SDK login, token refresh and bind check.
 */
package com.veldevan.netkit.constant;

public interface URL {
    /**
     * Paths below have no leading slash, matching this trailing slash when concatenated.
     */
    String BASE_URL_CN = "https://gateway.vendor.example/";

    // 登录
    String SDK_LOGIN = "oauth/sdk/login";
    // 刷新token
    String SDK_REFRESH_TOKEN = "oauth/sdk/refreshToken";

    // sdk check bind
    String SDK_CHECK_BIND = "oauth/sdk/checkAndBind";
}
