package com.veldevan.netkit.token.message;

import com.veldevan.netkit.model.ILAuthInfo;

/**
 * <p>
 * 异步刷新token 回调接口
 */
public interface ITokenListener {

    /**
     * 刷新token
     *
     * @param authInfo
     */
    void onRefreshSuccess(ILAuthInfo authInfo);

    /**
     * 刷新异常
     *
     * @param error
     */
    void onRefreshFailed(TokenManageError error);

    /**
     * refreshToken 过期
     */
    void onRefreshTokenExpired();

}
