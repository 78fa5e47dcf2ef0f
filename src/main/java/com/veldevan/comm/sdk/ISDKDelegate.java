/*
 * Contract for starting an SDK backend with the app, config and options, and for stopping it.
 */
package com.veldevan.comm.sdk;

import android.app.Application;

import java.util.Map;

public interface ISDKDelegate {

    public int init(Application application, SDKConfig c, Map<String,String> options);

    public int unInit();
}
