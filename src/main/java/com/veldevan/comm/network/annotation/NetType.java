/*
 * String constants naming network kinds; with source retention, the annotation is dropped after
 * compilation.
 */
package com.veldevan.comm.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NetType {
    String AUTO = "AUTO";
    String CMNET = "CMNET";
    String CMWAP = "CMWAP";
    String NONE = "NONE";
    String WIFI = "WIFI";
}
