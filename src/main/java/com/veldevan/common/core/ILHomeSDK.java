/*
 * Runs a registered list of IHomeSdkInit modules in order. add collects them into a static
 * insertion-ordered set, and init then calls onInit on each one with the same application and
 * config.
 */
package com.veldevan.common.core;

import android.app.Application;
import android.util.Log;

import com.veldevan.common.protocol.IHomeSdkInit;

import java.util.LinkedHashSet;
import java.util.Set;

public class ILHomeSDK {

    private static final String TAG = "ILHomeSDK";
    /**
     * Static and insertion-ordered: modules initialise in the order they were added, and adding
     * the same instance twice runs it only once.
     */
    private static final Set<IHomeSdkInit> sdkInitList = new LinkedHashSet<>();
    private final static ILHomeSDK instance = new ILHomeSDK();

    private ILHomeSDK() {
    }

    public static ILHomeSDK getInstance() {
        return instance;
    }

    /**
     * @param application application
     * @param config      配置
     */
    public static void init(Application application, ILInitConfig config) {
        for (IHomeSdkInit initSdk : sdkInitList) {
            // add does not reject null, and the set can hold one null entry.
            if (null != initSdk) {
                Log.d(TAG, "init: " + initSdk.toString() + "  " + System.currentTimeMillis());
                initSdk.onInit(application, config);
            }
        }
    }

    public ILHomeSDK add(IHomeSdkInit initSdk) {
        sdkInitList.add(initSdk);
        return this;
    }

}
