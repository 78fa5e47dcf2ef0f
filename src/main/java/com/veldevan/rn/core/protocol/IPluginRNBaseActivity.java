/*
 * Contract for a React Native plugin activity that accepts a DeviceInfo and exposes its plugin id,
 * RNBundle and extra Bundle.
 */
package com.veldevan.rn.core.protocol;

import android.os.Bundle;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.rn.core.updatekit.bean.RNBundle;

public interface IPluginRNBaseActivity {
    void attach(DeviceInfo deviceInfo);

    /**
     * 返回 pluginId
     */
    String pluginId();

    RNBundle getRNBundle();

    Bundle getExBundle();

}
