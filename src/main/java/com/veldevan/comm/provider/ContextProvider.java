/*
 * Static holder for a process-wide Context and for access to its Application.
 */
package com.veldevan.comm.provider;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

public class ContextProvider {

    public static final String ACTION_APP_BOOT_COMPLETED = "com.veldevan.common.action.app.boot.completed";

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;


    /**
     * Called from ApplicationContextProvider.onCreate; until then getContext returns null and
     * getApplication throws NullPointerException.
     */
    public static void setContext(Context context){
        sContext = context;
    }

    @NonNull
    public static Context getContext(){
        return sContext;
    }

    @NonNull
    public static Application getApplication(){
        return  (Application)sContext.getApplicationContext();
    }
}
