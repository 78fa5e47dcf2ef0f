/*
 * Lifecycle SDK component that handles a value and then tells its callback to continue or stop.
 */
package com.veldevan.comm.interceptor;

import com.veldevan.comm.IBaseSdk;

public interface ICommInterceptor<T> extends IBaseSdk {

    void process(T t, ICommInterceptorCallback callback);

}
