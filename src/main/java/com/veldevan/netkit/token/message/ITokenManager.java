/*
 * Contract for a token source. asyncRefreshToken reports through one of the three ITokenListener
 * callbacks, while refreshToken blocks and may return null. The getters and expiry checks read the
 * current state without refreshing, so callers use isTokenExpired or isRefreshTokenExpired to
 * decide whether a refresh is needed.
 */
package com.veldevan.netkit.token.message;

import com.veldevan.netkit.model.ILAuthInfo;

/**
 * <p>
 * token 服务
 */
public interface ITokenManager {

    /**
     * 异步获取token
     *
     * @param iTokenListener
     */
    void asyncRefreshToken(ITokenListener iTokenListener);

    /**
     * 同步获取 token   会有堵塞 不能在主线程中使用
     * 会主动判断根据RefreshToken情况来刷新 token 如果 RefreshToken 过期，则返回null
     *
     * @return 可能返回 null
     */
    ILAuthInfo refreshToken();

    /**
     * 获取token
     *
     * @return token
     */
    String getToken();

    /**
     * 获取 refresh Token
     *
     * @return refresh Token
     */
    String getRefreshToken();

    /**
     * 判断token是否过期 过期了需要刷新
     *
     * @return true 过期了 | false 未过期
     */
    boolean isTokenExpired();

    /**
     * refresh token 是否过期
     *
     * @return true 过期了 | false 未过期
     */
    boolean isRefreshTokenExpired();

    /**
     * 获取 token 信息 不会主动触发 刷新
     *
     * @return token info
     */
    ILAuthInfo getTokenData();

    /**
     * TokenUtils.getIdentityId forwards this value unchanged once a manager is installed.
     */
    String getIdentityId();
}
