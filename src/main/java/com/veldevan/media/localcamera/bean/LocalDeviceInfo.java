/*
 * Adds nothing to DeviceInfo; CameraPlayerProxy creates one for local-connection players.
 */
package com.veldevan.media.localcamera.bean;

import com.veldevan.common.model.DeviceInfo;

public class LocalDeviceInfo extends DeviceInfo {
}
