package com.veldevan.camera;

import com.veldevan.imihome.RNDevicePluginApplication;

/**
 * The camera plugin registered for each plugin tag: opens the device's pages the way the React
 * Native device plugin does.
 */
public class DevicePluginApplication extends RNDevicePluginApplication {
}
