/*
 * Callback that reports either a selected ApDeviceInfo or a cancellation.
 */
package com.veldevan.common.iot.protocol.listener;

import com.veldevan.common.iot.model.ApDeviceInfo;

public interface IApDeviceInfoCallback {
    void onApDeviceSelect(ApDeviceInfo deviceInfo);

    void onCancel();
}
