/*
 * Creates a scene and reads a scene back. Each method fills an ArrayMap with the scene's fields,
 * wraps it in an ILNetItem and sends it through ILNetKit's default client. Failures go to the
 * caller unchanged. Successes go to the caller only when the response string is non-empty.
 */
package com.veldevan.automationmodule.model.mvp;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;
import java.util.Map;

public class CreateAutomationModule {

    private static final String SCENE_CREATE = "/living/scene/create";
    private static final String SCENE_INFO_GET = "/living/scene/info/get";
    private static final String API_VERSION_100 = "1.0.0";
    /**
     * Creating uses 1.0.1 while reading a scene uses 1.0.0, so the two endpoints are versioned
     * separately.
     */
    private static final String API_VERSION_101 = "1.0.1";

    public void createScene(String catalogId, boolean enable,
                            String name, String icon,
                            List<Map<String, Object>> conditions,
                            List<Map<String, Object>> actions,
                            String sceneType, String mode,
                            String homeId, final ILCallback<String> callback) {

        ArrayMap<String, Object> params = new ArrayMap<>();

        params.put("catalogId", catalogId);
        params.put("enable", enable);
        params.put("name", name);
        params.put("icon", icon);
        params.put("sceneType", sceneType);
        // The conditions argument goes out under the key caConditions, together with homeId and
        // mode. Every argument is put into the map even when it is null.
        params.put("caConditions", conditions);
        params.put("actions", actions);
        params.put("homeId", homeId);
        params.put("mode", mode);

        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl(SCENE_CREATE)
                .apiVersion(API_VERSION_101)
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
                // A null or empty response reaches neither onSuccess nor onFailed. A caller
                // waiting on this callback then gets no reply at all.
                if (!TextUtils.isEmpty(responseModel)) {
                    callback.onSuccess(responseModel);
                }
            }
        });

    }


    /**
     * Sends the same request as AutomationListModel.getSceneInfo: POST with catalogId and sceneId
     * at version 1.0.0. It follows the same rule of not passing on empty responses.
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
                if (!TextUtils.isEmpty(responseModel)) {
                    callback.onSuccess(responseModel);
                }
            }
        });
    }
}
