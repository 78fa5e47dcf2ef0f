/*
 * Presenter for the add-timing screen: it hands scene creation and sleep-timer edits to an
 * AddTimingModel and passes the caller's parameter map and string callback through unchanged.
 */
package com.veldevan.automationmodule.present;

import android.util.ArrayMap;

import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.model.mvp.AddTimingModel;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;

public class AddTimingPresenter extends BasePresenter<AddTimingActivity, AddTimingModel> {
    public static final int SAVE_RESULT_CODE = 2001;
    public static final int AMEND_RESULT_CODE = 2002;


    public void createNewScene(ArrayMap<String, Object> params, ILCallback<String> callback) {
        model.createNewScene(params, callback);
    }

    public void changeDeviceSleepInfo(ArrayMap<String, Object> params, ILCallback<String> callback) {
        model.changeDeviceSleepInfo(params, callback);
    }

    @Override
    public AddTimingModel getContract() {
        // Builds a new model instance on every call; nothing here caches it.
        return new AddTimingModel();
    }
}
