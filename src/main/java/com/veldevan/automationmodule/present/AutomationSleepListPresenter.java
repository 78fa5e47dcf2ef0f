/*
 * Presenter for the sleep-setting screen: it forwards list, timing-info, item-change and removal
 * requests, each as a parameter map, to an AutomationSleepListModel.
 */
package com.veldevan.automationmodule.present;

import android.util.ArrayMap;

import com.veldevan.automationmodule.activity.SettingSleepActivity;
import com.veldevan.automationmodule.model.mvp.AutomationSleepListModel;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.io.Serializable;

/**
 * Implements Serializable, so an instance can be stored as a serializable extra.
 */
public class AutomationSleepListPresenter extends BasePresenter<SettingSleepActivity, AutomationSleepListModel> implements Serializable {

    /**
     * Unlike the other calls here, the list request takes a raw ILRequestCallback rather than an
     * ILCallback<String>, so the caller handles the network callback directly.
     */
    public void getSleepList(ArrayMap<String, Object> params, ILRequestCallback callback) {
        model.getSleepList(params, callback);
    }

    public void getSleepTimingInfo(ArrayMap<String, Object> params, ILCallback<String> callback) {
        model.getSleepTimingInfo(params, callback);
    }

    public void changeItemInfo(ArrayMap<String, Object> params, ILCallback<String> callback) {
        model.changeItemInfo(params, callback);
    }

    public void removeScene(ArrayMap<String, Object> params, ILCallback<String> callback) {
        model.removeScene(params, callback);
    }

    @Override
    public AutomationSleepListModel getContract() {
        return new AutomationSleepListModel();
    }
}
