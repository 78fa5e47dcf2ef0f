package com.veldevan.independent.iot.api.req.compatible.bean;

/**
 * The server's list of devices disabled for the running app version
 * (IMIServerConfigApi.disabledDevices).
 */
public class CheckDeviceCompatResult {
}
