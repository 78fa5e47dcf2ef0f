package com.veldevan.common.callback;

import com.veldevan.common.exception.ILException;

/**
 * One callback per request; failures arrive as an ILException instead of a thrown exception.
 */
public interface ILCallback<T> {

    /**
     * 成功结果
     *
     * @param data 回调数据
     */
    void onSuccess(T data);

    /**
     * 请求失败
     *
     * @param error 错误对象
     */
    void onFailed(ILException error);
}
