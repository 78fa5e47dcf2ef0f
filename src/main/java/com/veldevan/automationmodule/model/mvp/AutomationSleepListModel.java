/*
 * Wraps the timing-scene endpoints for deleting, listing, reading and updating entries, all with
 * the same network model and API version. Each method takes a ready-made parameter map from the
 * caller, wraps it in an ILNetItem, sends it through ILNetKit's default client, and passes failure
 * or success back. getSleepList takes an ILRequestCallback rather than an ILCallback<String>, so
 * its caller handles the network layer's own callback type.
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
import com.fentaria.loglib.Ilog;

public class AutomationSleepListModel {

    private static final String SCENE_TIMING_LIST_GET = "scene/timing/list/get";
    private static final String SCENE_TIMING_INFO_GET = "scene/timing/info/get";
    private static final String SCENE_TIMING_DELETE = "/scene/timing/delete";
    private static final String SCENE_TIMING_UPDATE = "/scene/timing/update";
    /**
     * TAG is an instance field here, so each instance of this model holds its own copy of the
     * class name.
     */
    private String TAG = AutomationSleepListModel.class.getSimpleName();
    private static final String API_VERSION = "1.0.5";

    public void removeScene(ArrayMap<String, Object> params, final ILCallback<String> callback) {


        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(SCENE_TIMING_DELETE)
                .model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION)
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Logs the failure through Ilog at error level, with the code and message joined
                // by dashes, before the caller's onFailed runs. The failure handlers in every
                // method of this class follow the same pattern.
                Ilog.e(TAG, "onFailed：" + e.getCode() + "----" + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String responseModel) {
                super.onSuccess(responseModel);
                // Successes here are logged through Ilog at debug level. getSleepList and
                // getSleepTimingInfo log their successes through android.util.Log instead.
                Ilog.d(TAG, "onSuccess：" + responseModel);
                callback.onSuccess(responseModel);
            }
        });

    }


    /**
     * The parameter map passes through untouched, so any paging or filter keys must already be in
     * it.
     */
    public void getSleepList(ArrayMap<String, Object> params, final ILRequestCallback callback) {


        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(SCENE_TIMING_LIST_GET)
                .model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION)
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "onFailed：" + e.getCode() + "----" + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String responseModel) {
                super.onSuccess(responseModel);
                Log.i(TAG, "onSuccess: " + responseModel);
                // The caller's ILRequestCallback receives the same response string that the base
                // onSuccess was just given.
                callback.onSuccess(responseModel);
            }
        });

    }


    /**
     * Like the other methods here, it adds nothing to params. The caller must supply whatever
     * identifies the entry to read.
     */
    public void getSleepTimingInfo(ArrayMap<String, Object> params, final ILCallback<String> callback) {


        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(SCENE_TIMING_INFO_GET)
                .model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION)
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "onFailed：" + e.getCode() + "----" + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String responseModel) {
                super.onSuccess(responseModel);
                Log.i(TAG, "onSuccess: " + responseModel);
                callback.onSuccess(responseModel);
            }
        });

    }


    public void changeItemInfo(ArrayMap<String, Object> params, final ILCallback<String> callback) {

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(SCENE_TIMING_UPDATE)
                .model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION)
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "onFailed：" + e.getCode() + "----" + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String responseModel) {
                // Unlike the other handlers here, this one passes success on without calling the
                // base onSuccess and without logging the response.
                callback.onSuccess(responseModel);
            }
        });

    }


}
