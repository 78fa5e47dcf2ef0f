/*
 * Result callback; BaseRequest.execute(CallBack) reads its type argument T to decide how the body
 * is parsed.
 */
package com.veldevan.net.callback;

import com.veldevan.net.exception.ApiException;

/**
 * 请求结果回调，在主线程回调。
 */
public abstract class CallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}
