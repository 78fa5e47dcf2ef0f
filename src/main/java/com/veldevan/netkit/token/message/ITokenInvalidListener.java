package com.veldevan.netkit.token.message;

/**
 * <p>
 *  iot token 失效异常监听
 */
public interface ITokenInvalidListener {

    /**
     * iot 平台 token 失效
     *
     * @param tokenInvalid token 失效
     */
    void onIoTTokenInvalid(boolean tokenInvalid);

}
