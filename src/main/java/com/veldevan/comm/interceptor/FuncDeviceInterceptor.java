/*
 * Passes every DeviceInfo straight through by calling onContinue at once; onInit and onDestroy do
 * nothing.
 */
package com.veldevan.comm.interceptor;

import android.content.Context;

import com.veldevan.common.model.DeviceInfo;

public class FuncDeviceInterceptor implements ICommInterceptor<DeviceInfo> {

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void process(DeviceInfo deviceInfo, ICommInterceptorCallback callback) {
        callback.onContinue();
    }

    @Override
    public void onDestroy() {

    }
}
