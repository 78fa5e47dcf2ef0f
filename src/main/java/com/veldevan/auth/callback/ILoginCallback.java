/*
 * Receives a login's outcome: user info on success, or an error code and message.
 */
package com.veldevan.auth.callback;

import com.veldevan.auth.model.ILUserInfo;

/**
 * 登陆回调
 */
public interface ILoginCallback {

    void onLoginSuccess(ILUserInfo userInfo);

    void onLoginFailed(int code, String message);
}
