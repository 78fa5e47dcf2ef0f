/*
 * Presenter for the scene create and edit screen. Creating a scene and loading its details go
 * through a CreateAutomationModule, but updateScene bypasses the model and builds its own network
 * request with ILNetKit. The shape of an update request is therefore defined in this class.
 */
package com.veldevan.automationmodule.present;

import android.util.ArrayMap;

import com.veldevan.automationmodule.activity.CreateSceneActivity;
import com.veldevan.automationmodule.model.mvp.CreateAutomationModule;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;
import java.util.Map;

public class CreateAutomationPresenter extends BasePresenter<CreateSceneActivity, CreateAutomationModule> {

    public void createScene(String catalogId, boolean enable, String name, String icon, List<Map<String, Object>> caConditions, List<Map<String, Object>> actions, String sceneType, String mode, String remark, ILCallback<String> callback) {
        model.createScene(catalogId, enable, name, icon, caConditions, actions, sceneType, mode, remark, callback);
    }

    public void updateScene(String catalogId, String sceneId, boolean enable, String name, String icon, List<Map<String, Object>> caConditions, List<Map<String, Object>> actions, String sceneType, String mode, ILCallback<String> callback) {
        // The keys must match the field names the update endpoint reads; unlike createScene's
        // arguments, no remark key is sent.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("catalogId", catalogId);
        params.put("sceneId", sceneId);
        params.put("enable", enable);
        params.put("name", name);
        params.put("icon", icon);
        params.put("actions", actions);
        params.put("sceneType", sceneType);
        params.put("mode", mode);
        params.put("caConditions", caConditions);

        ILNetItem netItem = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/living/scene/update")
                .apiVersion("1.0.0")
                .params(params)
                .create();
        // The request goes through the shared default ILNetKit instance. Both outcomes are relayed
        // to the caller's callback, so that callback must not be null, and the raw response string
        // is passed on without parsing.
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(exception);
            }

            @Override
            public void onSuccess(String s) {
                // The base callback's own onSuccess runs first, and only then does the caller see
                // the response.
                super.onSuccess(s);
                callback.onSuccess(s);
            }
        });
    }

    /**
     * Loading scene details still goes through the model, unlike updates.
     */
    public void getSceneInfo(String catalogId, String sceneId, ILCallback<String> callback) {
        model.getSceneInfo(catalogId, sceneId, callback);
    }

    @Override
    public CreateAutomationModule getContract() {
        return new CreateAutomationModule();
    }
}
