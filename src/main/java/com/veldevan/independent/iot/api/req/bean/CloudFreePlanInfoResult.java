package com.veldevan.independent.iot.api.req.bean;

/**
 * The server's answer about a device's free cloud plan (IRemoteService.getCloudFreePlanInfo).
 */
public class CloudFreePlanInfoResult {
}
