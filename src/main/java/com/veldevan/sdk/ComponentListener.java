package com.veldevan.sdk;

/**
 * Callback for a component's result; exactly which of these methods fire, and in what order, is
 * left to each component.
 */
public interface ComponentListener<T> {
    int AUTHERICATION_ERROR = -1001;

    /**
     * 成功
     *
     * @param result 结果
     */
    void onSuccess(T result);

    /**
     * 错误
     *
     * @param message 错误信息
     * @param code    错误码
     */
    void onError(String message, int code);

    /**
     * 加载中
     */
    void onLoading();

    /**
     * 取消
     */
    void onCancel();
}
