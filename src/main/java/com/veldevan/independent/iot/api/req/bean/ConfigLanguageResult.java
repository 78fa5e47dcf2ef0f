package com.veldevan.independent.iot.api.req.bean;

/**
 * The server's list of configurable languages (IRemoteService.getConfigLanguageList).
 */
public class ConfigLanguageResult {
}
