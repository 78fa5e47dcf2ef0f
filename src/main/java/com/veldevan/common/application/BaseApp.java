/*
 * Keeps a process-wide application Context and a main-looper Handler in static fields. Any code
 * can reach them through the static getters once onInit has run, which ILHomeSDK.init does for
 * each registered module.
 */
package com.veldevan.common.application;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.multidex.MultiDexApplication;

import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.protocol.IHomeSdkInit;

public class BaseApp extends MultiDexApplication implements IHomeSdkInit {
    @SuppressLint("StaticFieldLeak")
    private static android.content.Context mContext;
    protected static android.os.Handler globalHandler;


    public BaseApp(Application context) {
        mContext = context;
    }


    /**
     * The cast holds because both writers of mContext take an Application; before either has run,
     * this returns null.
     */
    public static Application getApplication() {
        return (Application) mContext;
    }

    public static android.content.Context getContext() {
        return mContext;
    }

    public static android.os.Handler getGlobalHandler() {
        return globalHandler;
    }

    @Override
    public void onInit(Application application, ILInitConfig config) {
        mContext = application;

        if (null == mContext) {
            throw new IllegalArgumentException("application must be initialized.");
        }

        // Created only once; later onInit calls keep the first Handler.
        if (globalHandler == null) {
            globalHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        }

    }
}
