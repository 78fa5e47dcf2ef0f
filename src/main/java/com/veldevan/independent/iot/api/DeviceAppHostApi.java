/*
 * Base for a platform's device host: subclasses supply property reads, while the settings page is
 * built here the same way for all, from whichever device the host API reports as current at call
 * time.
 */
package com.veldevan.independent.iot.api;

import android.content.Context;

import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.IMIOpenPageInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.veldevan.independent.utils.IndependentHelper;

/**
 * What every platform's device host shares: the settings page of the device the host works on.
 * A platform adds how it reads and writes a device's properties.
 */
public abstract class DeviceAppHostApi implements IDeviceAppHostApi {

    /**
     * Reads the value of one property of a device.
     */
    public abstract void getProperty(String propKey, String iotId, ImiCallback<String> callback);

    @Override
    public IMIOpenPageInfo openDeviceSetting(Context context) {
        IMIOpenPageInfo pageInfo = new IMIOpenPageInfo();
        // The device comes from the global host API, not from the context, so the page opens for
        // the device that is current when this runs.
        DeviceInfo deviceInfo = IndependentHelper.getImiHostApi().getCurrentDeviceInfo();
        pageInfo.setInfoIntent(CommSettingActivity.createIntent(context, deviceInfo));
        return pageInfo;
    }
}
