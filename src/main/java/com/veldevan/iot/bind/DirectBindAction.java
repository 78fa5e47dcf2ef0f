/*
 * Completes a bind at once, with no discovery or network step: action reports the given device as
 * bound and then calls stop. Each notify method calls the registered callback at most once,
 * because it nulls the callback right after calling it. stop also drops the callback, so any later
 * notification is ignored.
 */
package com.veldevan.iot.bind;

import android.util.Log;

import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.protocol.IDevBindAction;

public class DirectBindAction implements IDevBindAction {

    private static final String TAG = "j";

    private IDeviceLinkManager.IBindDeviceCallback bindCallback;


    @Override
    public void action(DeviceInfo deviceInfo) {
        notifyBindSuccess(deviceInfo);
        // This only clears a callback that notifyBindSuccess has already nulled.
        stop();
    }

    @Override
    public void notifyBindError(ILBindError bindError) {
        if (bindCallback != null) {
            bindCallback.onBindError(bindError);
            bindCallback = null;
        }
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        // deviceInfo must not be null, since toString runs before the callback check.
        Log.i(TAG, "notifyBindSuccess: " + deviceInfo.toString() + " mBindDeviceCallback "
                + bindCallback);
        if (bindCallback != null) {
            bindCallback.onBindSuccess(deviceInfo);
            bindCallback = null;
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback) {
        this.bindCallback = bindDeviceCallback;
    }

    @Override
    public void stop() {
        bindCallback = null;
    }
}
