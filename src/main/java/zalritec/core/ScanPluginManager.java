/*
 * Keeps the name-to-plugin registry that ScanManager consults, in one HashMap held by a lazily
 * created singleton. Names are unique keys, and a lookup returns null when the name is not found.
 * The live map itself is handed out so that callers can iterate over every plugin.
 */
package zalritec.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ScanPluginManager {
    private static final String TAG = "ScanPluginManager";
    private static ScanPluginManager instance;
    private Map<String, IScanPlugin> pluginMap = new HashMap<>();

    public static ScanPluginManager getInstance() {
        if (instance == null) {
            synchronized (ScanPluginManager.class) {
                if (instance == null) {
                    instance = new ScanPluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据插件名称获取插件
     *
     * @param pluginName 插件名称
     * @return 插件
     */
    public IScanPlugin getPlugin(String pluginName) {
        IScanPlugin plugin = null;
        // An empty name or an empty registry returns null, and the map lookup also gives null for
        // an unknown name.
        if (!TextUtils.isEmpty(pluginName)
                && pluginMap != null && !pluginMap.isEmpty()) {
            plugin = pluginMap.get(pluginName);
            return plugin;
        }
        return plugin;
    }

    /**
     * 获取所有插件列表
     */
    public Map<String, IScanPlugin> getPluginList() {
        // Returns the map itself, not a copy, so callers see and can change the live registry.
        return pluginMap;
    }

    /**
     * 注册插件
     *
     * @param pluginName 名称
     * @param plugin     插件
     */
    public void registerPlugin(String pluginName, IScanPlugin plugin) {
        Log.i(TAG, "registerPlugin: " + pluginName + " IScanPlugin " + plugin);
        // The first registration wins: registering a name that is already present leaves the
        // earlier plugin in place.
        if (!pluginMap.containsKey(pluginName)) {
            pluginMap.put(pluginName, plugin);
        }
        Log.i(TAG, "registerPlugin: " + pluginName + " pluginMap " + pluginMap.toString());
    }

    /**
     * 注销插件
     *
     * @param pluginName 名称
     */
    public void unRegisterPlugin(String pluginName) {
        // Removing a name that is not registered changes nothing.
        if (pluginMap != null && !pluginMap.isEmpty()) {
            Log.i(TAG, "unRegisterPlugin: " + pluginName);
            pluginMap.remove(pluginName);
        }
    }
}
