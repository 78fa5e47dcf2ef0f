/*
 * Declares one callback that receives a plugin's RNBundle and its argument Bundle when that plugin
 * is destroyed.
 */
package com.veldevan.rn.core.callback;

import android.os.Bundle;

import com.veldevan.rn.core.updatekit.bean.RNBundle;

/**
 * 生命周期回调
 */
public interface IPluginLifecycleCallbacks {
    void onPluginDestroyed(RNBundle reactBundle, Bundle pluginArgs);
}
