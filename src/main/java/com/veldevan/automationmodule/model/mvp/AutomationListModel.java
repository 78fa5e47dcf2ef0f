/*
 * Wraps four scene endpoints: listing the scenes of a catalog and home, reading one scene,
 * deleting a scene and updating one. Each method builds its own ArrayMap of parameters, packs it
 * into an ILNetItem for ILNetKit's default client, and passes failure or success to an
 * ILCallback<String>. The methods share no mutable state, so they can be called in any order.
 * Responses come back as raw strings for the caller to parse.
 */
package com.veldevan.automationmodule.model.mvp;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;
import java.util.Map;

public class AutomationListModel {

    private static final int LOGIN_OUT_DELETE_SCENES_FAIL_CODE = 401;
    private static final String AUTOMATION_LIST_PATH = "/living/scene/query";
    private static final String SCENE_INFO_GET = "/living/scene/info/get";
    private static final String API_VERSION_100 = "1.0.0";
    private static final String API_VERSION_101 = "1.0.1";
    private static final String API_VERSION_102 = "1.0.2";
    private static final String API_VERSION_105 = "1.0.5";
    private static final String TAG = AutomationListModel.class.getSimpleName();

    /**
     * Always requests page 1 with pageSize 20 and type "ilop". No argument lets the caller ask for
     * a later page or a different size.
     */
    public void getAutomationListModel(String catalogId, String homeId, final ILCallback<String> callback) {

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("catalogId", catalogId);
        params.put("type", "ilop");
        params.put("pageNo", 1);
        params.put("pageSize", 20);
        params.put("homeId", homeId);

        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl(AUTOMATION_LIST_PATH)
                .apiVersion(API_VERSION_101)
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                int code = e.getCode();
                Log.i(TAG, "onFailed: " + code);
                Log.i(TAG, "onFailed: " + e.getMessage());
                // The exception reaches the caller only after its code and message are logged. On
                // success, the order is reversed: the caller runs first and the response is logged
                // after.
                callback.onFailed(e);

            }

            @Override
            public void onSuccess(String responseModel) {
                super.onSuccess(responseModel);
                callback.onSuccess(responseModel);
                Log.i(TAG, "onSuccess: " + responseModel);
            }
        });

    }

    /**
     * Sets POST explicitly. The other requests in this class leave the HTTP method to the
     * builder's default.
     */
    public void getSceneInfo(String sceneId, String catalogId, final ILCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("catalogId", catalogId);
        params.put("sceneId", sceneId);

        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .method(ILHTTPMethod.POST)
                .apiUrl(SCENE_INFO_GET)
                .apiVersion(API_VERSION_100)
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String responseModel) {
                super.onSuccess(responseModel);
                // TextUtils.isEmpty is true for both null and "". Such a response reaches neither
                // onSuccess nor onFailed, so the caller hears nothing in that case.
                if (!TextUtils.isEmpty(responseModel)) {
                    callback.onSuccess(responseModel);
                }
            }
        });
    }

    /**
     * Deletion sends only the scene id. Unlike getSceneInfo, it sends no catalogId.
     */
    public void removeScene(String sceneId, final ILCallback<String> callback) {

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("sceneId", sceneId);

        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/scene/delete")
                .apiVersion(API_VERSION_102)
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {

                Log.i(TAG, "onFailed: " + e.getCode());
                Log.i(TAG, "onFailed: " + e.getMessage());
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

    /**
     * Every argument is put into the map under its key, including any null argument. The request
     * therefore always carries the full set of keys.
     */
    public void updateScene(String catalogId, String sceneId, boolean enable, String name, String icon, List<Map<String, Object>> caConditions, List<Map<String, Object>> actions, String sceneType, String mode, final ILCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("catalogId", catalogId);
        params.put("sceneId", sceneId);
        params.put("enable", enable);
        params.put("name", name);
        params.put("icon", icon);
        params.put("actions", actions);
        params.put("sceneType", sceneType);
        params.put("mode", mode);
        // The caller's conditions go out under the key caConditions, next to actions. Both are
        // lists of maps, added to the map as given.
        params.put("caConditions", caConditions);

        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/living/scene/update")
                .apiVersion(API_VERSION_100)
                .params(params)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {

                callback.onFailed(e);

            }

            @Override
            public void onSuccess(String responseModel) {
                super.onSuccess(responseModel);
                callback.onSuccess(responseModel);
            }
        });
    }
}
