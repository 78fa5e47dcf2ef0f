/*
 * Generic over the result type T, so each request states what onSuccess delivers.
 */
package com.veldevan.comm.request;

/**
 * The answer to a request: the result, or the error code and message.
 */
public interface ImiCallback<T> {

    void onSuccess(T result);

    void onFailed(int code, String msg);
}
