// Stand-in for the Alibaba IoT platform SDK (framework): the application base class, reachable
// from anywhere once created.
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public abstract class AApplication extends Application {

    private static AApplication instance;

    public static AApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
