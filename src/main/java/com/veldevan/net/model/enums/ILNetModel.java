/*
 * Channel selector of an ILNetItem; its Builder starts at MODEL_1.
 */
package com.veldevan.net.model.enums;

/**
 * Channel of a request item: MODEL_1 is the vendor's own HTTP API (ILBaseApi), MODEL_2 the IoT
 * platform gateway (ILThirdBaseApi), which needs an apiVersion.
 */
public enum ILNetModel {
    MODEL_1,
    MODEL_2
}
