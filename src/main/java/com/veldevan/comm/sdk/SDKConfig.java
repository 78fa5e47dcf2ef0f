/*
 * Configuration handed to ISDKDelegate.init; it exposes nothing beyond its no-argument
 * constructor.
 */
package com.veldevan.comm.sdk;

public class SDKConfig {
    private String name;
    public SDKConfig(){
    }
}
