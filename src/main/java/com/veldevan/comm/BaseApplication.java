/*
 * Static holder for the Application and a Handler bound to the main looper, both set by init.
 * getAppContext, getInstance and getGlobalHandler return null until init has run. Calling init
 * again replaces the Application but keeps the first Handler.
 */
package com.veldevan.comm;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BaseApplication<T> {

    public static Application instance;
    private static final String TAG = "BaseApplication";
    protected static Handler globalHandler = null;

    public static Context getAppContext() {
        return instance;
    }

    public static Handler getGlobalHandler() {
        return globalHandler;
    }

    public static Application getInstance() {
        return instance;
    }

    public T getObj() {
        return null;
    }

    public static void init(Application application) {
        instance = application;
        // A null argument is only logged; the field is still set to null.
        if (instance == null) {
            Log.e(TAG, "\n\n\n\n\n !!!!!! 调用BaseApplication中的init方法，instance不能为null !!!\n <<<<<< init  instance == null ！！！ >>>>>>>> \n\n\n\n");
        }
        Log.e(TAG, "BaseApplication init " + instance);
        // The handler is created once and reused by later init calls.
        if (globalHandler == null) {
            globalHandler = new Handler(Looper.getMainLooper());
        }
    }
}
