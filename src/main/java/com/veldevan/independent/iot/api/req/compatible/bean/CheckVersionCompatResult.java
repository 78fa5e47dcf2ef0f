package com.veldevan.independent.iot.api.req.compatible.bean;

/**
 * The server's verdict on an app version against a product key and firmware
 * (IMIServerConfigApi.versionCheck).
 */
public class CheckVersionCompatResult {
}
