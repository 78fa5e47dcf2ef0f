/*
 * Holds a lazily created singleton switch for log upload. userUploadListener starts a GET to the
 * whitelist-judge endpoint, but only when the host reports a logged-in user. A successful response
 * body is parsed as a boolean and replaces isOpen, which getLogSwitch returns. Until a response
 * arrives, and after any failed request, the previous value stays, starting at true.
 */
package com.veldevan.imihome.listener;

import android.content.Context;

import com.veldevan.common.exception.ILException;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

public class UserUploadManager implements IUploadListener{
    private final String TAG =  UserUploadManager.class.getSimpleName();
    private static final String SP_KEY_UPLOAD_LOG = "sp_log_switch";
    private static final String MAP_KEY_UPLOAD_LOG = "map_log_switch";
    private static final String UPLOAD_LOG_API = "api/app/sls/whiteList/judge";
    private static UserUploadManager instance;
    /**
     * Starts true, so callers see the switch on before any request has succeeded.
     */
    private boolean isOpen = true;

    /**
     * The whole check runs under the class lock, so concurrent first calls create only one
     * instance.
     */
    public static UserUploadManager getInstance() {
        synchronized (UserUploadManager.class) {
            if (instance == null) {
                instance = new UserUploadManager();
            }
            return instance;
        }
    }

    private void getNetWorkData(){
        if(!IndependentHelper.getImiHostApi().isLogin()){//没登陆就不获取网络请求数据
            return;
        }
        ILNetItem builder = new ILNetItem.Builder().apiUrl(UPLOAD_LOG_API).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(builder, new ILRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // parseBoolean gives true only for "true" in any letter case. Any other body,
                    // null included, turns the switch off.
                    isOpen = Boolean.parseBoolean(data);
                } catch (Exception e) {
                    Ilog.e(TAG,"Exception: " + e.getMessage());
                }
            }
            @Override
            public void onFailed(ILException e) {
                // On failure isOpen is left unchanged.
                Ilog.e(TAG,"onFailed: " + e.getMessage());
            }
        });
    }

    public boolean getLogSwitch() {
        return isOpen;
    }

    @Override
    public void userUploadListener(Context context) {
        getNetWorkData();
    }
}
