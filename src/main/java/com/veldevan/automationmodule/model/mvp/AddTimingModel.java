/*
 * Sends the create and update requests for timing scenes through ILNetKit's default client and
 * passes the outcome on to the caller's ILCallback. Both methods build an ILNetItem with the same
 * model and API version and differ only in the endpoint path. The caller's parameter map goes into
 * the request unchanged, so the caller alone decides what is sent.
 */
package com.veldevan.automationmodule.model.mvp;

import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

public class AddTimingModel {

    public void createNewScene(ArrayMap<String, Object> params, final ILCallback<String> callback) {

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("/scene/timing/create")
                .model(ILNetModel.MODEL_2)
                .apiVersion("1.0.5")
                .params(params)
                .create();

        // Failure and success are passed on one-to-one, and the response string reaches the caller
        // unparsed.
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String responseModel) {
                callback.onSuccess(responseModel);
            }
        });

    }


    public void changeDeviceSleepInfo(ArrayMap<String, Object> params, final ILCallback<String> callback) {

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("/scene/timing/update")
                .model(ILNetModel.MODEL_2)
                .apiVersion("1.0.5")
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
                // These log lines run after the caller's onFailed. If that handler throws, they
                // are skipped.
                Log.i("-------------------", "onResponse: " + e.getCode());
                Log.i("-------------------", "onResponse: " + e.getMessage());
            }

            @Override
            public void onSuccess(String responseModel) {
                // The base class's onSuccess runs before the response is passed on, unlike
                // createNewScene, which passes it on directly.
                super.onSuccess(responseModel);
                callback.onSuccess(responseModel);
            }
        });

    }


}
