/*
 * Adapter that gives every IBindCallback method an empty body, so subclasses override only the
 * events they need; since it is abstract, it must be subclassed even though it declares no
 * abstract method.
 */
package com.veldevan.link.telvelia.callback;

import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;

import java.util.List;

public abstract class ILBindCallback implements IBindCallback {

    public void onAddDeviceSuccess(String did, DeviceInfo deviceInfo) {

    }

    public void onAddDeviceFailed(ILBindError error, DeviceInfo deviceInfo) {

    }

    public void onBindError(ILBindError error) {

    }

    public void onBindStandAloneSuccess(String did) {

    }

    public void onConnectLocalDevice(final DeviceInfo device) {

    }

    public void onBindApSelect(List<ApDeviceInfo> currentSsid, final IApDeviceInfoCallback cb) {

    }

    @Override
    public void onBindState(int state) {

    }
}
