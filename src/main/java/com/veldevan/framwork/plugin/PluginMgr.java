/*
 * Process-wide singleton that routes intents to plugins keyed by intent action. Plugins are added
 * with addSupportPlugin, and pluginPushMessage and pluginReceive pass an intent to the matching
 * plugin's two-argument or three-argument onReceive. A null intent or an action with no plugin is
 * ignored. It also records device IDs that already have an event listener, and forwards
 * registerPlugin to an optional external register.
 */
package com.veldevan.framwork.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.iot.manager.ILThingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PluginMgr {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static PluginMgr sInstance;
    private final HashMap<String, IPluginMessage> mPluginMap = new HashMap<>();
    /**
     * Only grows, since clear() empties just the plugin map.
     */
    private final Set<String> mDeviceIDSet = new HashSet<>();
    private IPluginMessageRegister mIPluginMessageGetter;

    private PluginMgr() {
    }

    public static PluginMgr getInstance() {
        if (sInstance == null) {
            synchronized (PluginMgr.class) {
                // The second check stops two threads that both passed the first check from each
                // creating an instance.
                if (sInstance == null) {
                    sInstance = new PluginMgr();
                }
            }
        }
        return sInstance;
    }

    private IPluginMessage getPluginMessage(String action) {
        return mPluginMap.get(action);
    }

    public void addDevEventListener(String did, EventChannelManager.IEventsMsgListener listener) {
        if (did == null) {
            return;
        }

        // Only the first listener for a device ID is registered; later listeners for the same ID
        // are dropped.
        if (mDeviceIDSet.contains(did)) {
            return;
        }

        mDeviceIDSet.add(did);

        ILThingManager.getInstance()
            .getEventsChannelManager(did)
            .registerListener(listener);
    }

    public void addSupportPlugin(String action, IPluginMessage iRegisterInit) {

        // The first plugin for an action wins, so replacing one needs removeSupportPlugin first.
        if (mPluginMap.containsKey(action)) {
            return;
        }
        mPluginMap.put(action, iRegisterInit);

    }

    public void clear() {
        mPluginMap.clear();
    }

    public void pluginPushMessage(Context context, Intent intent) {
        // Logging happens before the null check, so a null intent is still logged.
        Log.d("PUSH", "IMIPUSH pluginPushMessage: " + intent);

        if (intent == null) {
            return;
        }

        IPluginMessage iPushLinker = getPluginMessage(intent.getAction());

        if (iPushLinker == null) {
            return;
        }

        iPushLinker.onReceive(context, intent);
    }

    public void pluginReceive(Context context, Intent intent, View contentView) {

        if (intent == null) {
            return;
        }

        IPluginMessage iPushLinker = getPluginMessage(intent.getAction());

        if (iPushLinker == null) {
            return;
        }

        iPushLinker.onReceive(context, intent, contentView);
    }

    public void registerPlugin(String pluginId, String version) {
        // The field is read once so the null check and the call use the same reference. With no
        // register set, this does nothing.
        IPluginMessageRegister registerMessage = mIPluginMessageGetter;
        if (registerMessage != null) {
            registerMessage.registerPlugin(pluginId, version);
        }
    }

    public void removeSupportPlugin(String action) {
        mPluginMap.remove(action);
    }

    public void setIPluginMessageRegister(IPluginMessageRegister messageRegisterGetter) {
        mIPluginMessageGetter = messageRegisterGetter;
    }

    public interface IPluginMessageRegister {
        void registerPlugin(String pluginId, String version);
    }
}
