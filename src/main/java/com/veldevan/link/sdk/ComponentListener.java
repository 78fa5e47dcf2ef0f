package com.veldevan.link.sdk;

/**
 * 组件回调接口
 *
 * @param <T>
 */
public interface ComponentListener<T> {

    /**
     * errCode given to onError when the token is invalid; authorization must be refreshed.
     */
    int AUTHERICATION_ERROR = -1001;//token失效-鉴权错误，需要刷新授权

    /**
     * 执行事件成功
     */
    void onSuccess(T data);

    /**
     * 执行事件失败
     */
    void onError(String error, int errCode);

    /**
     * 正在加载
     */
    void onLoading();

    /**
     * 取消执行
     */
    void onCancel();
}
