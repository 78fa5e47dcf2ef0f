/*
 * Application entry point: after the parent AApplication's onCreate runs, it registers the base
 * app context, the default network kit and the IoT kit, in that order, with the ILHomeSDK
 * singleton.
 */
package com.veldevan.iot.application;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILHomeSDK;
import com.veldevan.iot.ILIotKit;
import com.veldevan.netkit.ILNetKit;
import com.fentaria.loglib.Ilog;

public class ILApplication extends AApplication {
    private static final String TAG = ILApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Ilog.i(TAG, "ILApplication onCreate.");
        ILHomeSDK.getInstance()
                .add(new BaseApp(this))
                .add(ILNetKit.getDefault())
                .add(new ILIotKit());
    }
}
