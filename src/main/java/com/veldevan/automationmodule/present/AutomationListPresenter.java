/*
 * Presenter for the automation list fragment. Listing, reading, updating and removing scenes all
 * go straight to an AutomationListModel with no checks or reshaping, and each result comes back
 * through the caller's string callback.
 */
package com.veldevan.automationmodule.present;

import com.veldevan.automationmodule.fragment.AutomationFragment;
import com.veldevan.automationmodule.model.mvp.AutomationListModel;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;

import java.util.List;
import java.util.Map;

public class AutomationListPresenter extends BasePresenter<AutomationFragment, AutomationListModel> {

    public void getAutomationList(String catalogId, String sceneType, ILCallback<String> callback) {
        // The model method has a different name, getAutomationListModel, from this presenter
        // method.
        model.getAutomationListModel(catalogId, sceneType, callback);
    }

    public void getSceneInfo(String catalogId, String sceneId, ILCallback<String> callback) {
        model.getSceneInfo(catalogId, sceneId, callback);
    }

    /**
     * Every argument, including the enable flag and both the condition and action lists, is passed
     * on in the same order; no remark is sent on update.
     */
    public void updateScene(String catalogId, String sceneId, boolean enable, String name, String icon, List<Map<String, Object>> caConditions, List<Map<String, Object>> actions, String sceneType, String mode, ILCallback<String> callback) {
        model.updateScene(catalogId, sceneId, enable, name, icon, caConditions, actions, sceneType, mode, callback);
    }

    public void removeScene(String sceneId, ILCallback<String> callback) {
        model.removeScene(sceneId, callback);
    }

    @Override
    public AutomationListModel getContract() {
        return new AutomationListModel();
    }
}
