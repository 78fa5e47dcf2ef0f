/*
 * Login contract with two entry points, by authorization code or by third-party uid, both
 * reporting through ILoginCallback.
 */
package com.veldevan.auth.d;

import com.veldevan.auth.callback.ILoginCallback;

public interface LoginService {

    /**
     * 使用授权码登陆
     *
     * @param authCode
     * @param loginCallback
     */
    void loginWithAuthCode(String authCode, ILoginCallback loginCallback);

    /**
     * 使用账号唯一标识登陆
     */
    void loginWithUid(String uid, ILoginCallback loginCallback);
}
