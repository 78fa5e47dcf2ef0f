/*
 * Parameter names used as JSON keys in the request bodies that LoginImpl sends to the login and
 * bind endpoints.
 */
package com.veldevan.auth.b;

public interface AuthParams {

    /**
     * App id
     */
    String KEY_APP_ID = "appId";

    /**
     * 时间戳
     */
    String KEY_TIMESTAMP = "timestamp";

    /**
     * 第三方用户标识
     */
    String KEY_THIRD_UID = "thirdUid";

    /**
     * signTokenNonce 签名
     */
    String KEY_SIGN = "sign";

    /**
     * 账号令牌
     */
    String KEY_TOKEN = "token";
}
