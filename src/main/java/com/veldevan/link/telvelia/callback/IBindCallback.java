/*
 * Callbacks for a binding flow: add-device success or failure with its DeviceInfo, bind errors,
 * standalone success by did, local device connection, AP selection with a reply callback, and
 * integer state updates.
 */
package com.veldevan.link.telvelia.callback;

import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;

import java.util.List;

public interface IBindCallback {

    void onAddDeviceSuccess(String did, DeviceInfo deviceInfo);

    void onAddDeviceFailed(ILBindError error, DeviceInfo deviceInfo);

    void onBindError(ILBindError error);

    void onBindStandAloneSuccess(String did);

    void onConnectLocalDevice(final DeviceInfo device);

    void onBindApSelect(List<ApDeviceInfo> currentSsid, final IApDeviceInfoCallback cb);

    void onBindState(int state);
}
