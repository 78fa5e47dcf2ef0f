package com.veldevan.independent.iot.api.req;

/**
 * Result callback whose failure path carries an integer code and a message.
 */
public interface IServiceConfigCallback<T> {

    /**
     * 成功, code = 0
     */
    int ERROR_CODE_SUCCESS = 0;
    /**
     * 发生错误, code = -101
     */
    int ERROR_CODE_FAILURE = -101;

    /**
     * 请求成功后
     */
    void onSuccess(T result);

    /**
     * 发生错误的情况下
     *
     * @param code 错误码
     * @param info 错误信息
     */
    void onFailed(int code, String info);
}
