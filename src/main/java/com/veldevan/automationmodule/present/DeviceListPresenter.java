/*
 * Presenter for the device list screen: it forwards a paged device query and a per-category action
 * query to a DeviceListModel, and the caller supplies the endpoint path for both.
 */
package com.veldevan.automationmodule.present;

import com.veldevan.automationmodule.activity.DeviceListActivity;
import com.veldevan.automationmodule.model.mvp.DeviceListModel;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;

public class DeviceListPresenter extends BasePresenter<DeviceListActivity, DeviceListModel> {

    public void supportDeviceList(int page, int pageSize, boolean isService, String apiUrl, int collectErrorCallback, ILCallback<String> callback) {
        // Paging values, the service flag and the error-collection value are passed through
        // untouched; no bounds are checked here.
        model.supportDeviceList(page, pageSize, isService, apiUrl, collectErrorCallback, callback);
    }

    public void getDeviceActionList(String apiUrl, int category, ILCallback<String> callback) {
        model.getDeviceActionList(apiUrl, category, callback);
    }

    @Override
    public DeviceListModel getContract() {
        return new DeviceListModel();
    }
}
