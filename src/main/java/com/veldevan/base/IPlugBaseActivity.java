/*
 * Contract for components that get attached to a device through its DeviceInfo.
 */
package com.veldevan.base;

import com.veldevan.common.model.DeviceInfo;

public interface IPlugBaseActivity {


    void attach(DeviceInfo deviceInfo);
}
