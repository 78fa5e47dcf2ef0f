/*
 * Outcome of one interceptor step: go on, or stop with a throwable.
 */
package com.veldevan.comm.interceptor;

public interface ICommInterceptorCallback {
    void onContinue();

    void onInterrupt(Throwable throwable);
}
