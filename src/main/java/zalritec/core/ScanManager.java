/*
 * Routes a scanned code string to scan plugins that ScanPluginManager holds by name. executePlugin
 * first tries the preferred plugin name, then the names in the list it is given, in order. It
 * stops at the first plugin whose executePlugin accepts the code, after calling that plugin's
 * dealCode. When no list is given, every registered plugin that accepts the code handles it.
 * registerPlugin and unRegisterPlugin forward to the ScanPluginManager singleton, so plugins must
 * be registered there before a code is routed.
 */
package zalritec.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ScanManager {

    public static final String PLUGIN_NAME = "pluginName";
    public static final String PLUGIN_NAME_LIST = "pluginNameList";
    private static final String TAG = "ScanManager";
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static ScanManager instance;
    private boolean mForResult = false;
    /**
     * Preferred plugin name, tried before the list; while it is empty that step is skipped.
     */
    private String mPluginName = null;
    /**
     * Replaced by the list passed to every executePlugin call.
     */
    private ArrayList<ScanPluginBean> mPluginNameList = new ArrayList<>();

    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks the plugin up by name and calls dealCode only when executePlugin accepted the code. An
     * empty name, or a name with no registered plugin, yields false without calling any plugin.
     */
    private static boolean matchPlugin(Context context, String code, String pluginName) {
        Log.i(TAG, "executePlugin matchPlugin = " + pluginName + "  var0 " + code);
        boolean matched = false;
        if (!TextUtils.isEmpty(pluginName)) {
            IScanPlugin plugin = ScanPluginManager.getInstance().getPlugin(pluginName);
            Log.i(TAG, "executePlugin getPlugin = " + plugin);
            if (plugin != null && plugin.executePlugin(context, code)) {
                matched = true;
                plugin.dealCode(context, code);
                Log.i(TAG, "executePlugin dealCode = " + pluginName + "  var0 " + code);
            }
        }

        return matched;
    }

    public boolean executePlugin(Context context, String code, ArrayList<ScanPluginBean> mPluginNameList) {

        Log.i(TAG, "executePlugin code = " + code);
        // Stored before the empty-code check, so even a rejected call replaces the remembered
        // list, possibly with null.
        this.mPluginNameList = mPluginNameList;
        // An empty or null code is rejected before any plugin is consulted.
        if (TextUtils.isEmpty(code)) {
            return false;
        } else {
            if (!TextUtils.isEmpty(mPluginName)) {
                if (matchPlugin(context, code, mPluginName)) {
                    Log.i(TAG, "executePlugin code = " + code);
                    return true;
                }
            }
            Log.i(TAG, "executePlugin mPluginNameList = " + String.valueOf(mPluginNameList));
            if (this.mPluginNameList != null && !this.mPluginNameList.isEmpty()) {
                // Names are tried in list order and the first acceptance ends the search. For
                // example, with the list [a, b] where only b accepts, a gives false, then b
                // handles the code and the result is true. The list is used in the order given; it
                // is not sorted by weight here.
                if (this.mPluginNameList.size() > 1) {
                    for (int i = 0; i < this.mPluginNameList.size(); i++) {
                        if (matchPlugin(context, code, this.mPluginNameList.get(i).name)) {
                            return true;
                        }
                    }
                } else {
                    // A one-element list gives the same result the loop would.
                    String onlyPluginName = mPluginNameList.get(0).name;
                    if (matchPlugin(context, code, onlyPluginName)) {
                        return true;
                    }
                }
            } else {
                // 未指定插件时交给所有已注册插件处理
                Map<String, IScanPlugin> pluginList = ScanPluginManager.getInstance().getPluginList();
                Log.i(TAG, "executePlugin pluginList = " + pluginList.toString());
                Iterator<Map.Entry<String, IScanPlugin>> iterator = pluginList.entrySet().iterator();
                // Unlike the list path, every accepting plugin handles the code, not just the
                // first one.
                while (iterator.hasNext()) {
                    Map.Entry<String, IScanPlugin> next = iterator.next();
                    IScanPlugin plugin = next.getValue();
                    Log.i(TAG, "executePlugin Iterator mIScanPlugin = " + plugin);
                    if (plugin != null) {
                        boolean executePluginResult = plugin.executePlugin(context, code);
                        if (executePluginResult) {
                            plugin.dealCode(context, code);
                        }
                    }
                }
            }
        }
        // Reached when no preferred or listed plugin accepted the code, and also after the
        // all-plugins path, even if plugins handled the code there.
        return false;
    }

    /**
     * The first registration of a name wins, because ScanPluginManager ignores a name it already
     * holds.
     */
    public void registerPlugin(String pluginName, IScanPlugin plugin) {
        ScanPluginManager.getInstance().registerPlugin(pluginName, plugin);
    }

    public void unRegisterPlugin(String pluginName) {
        ScanPluginManager.getInstance().unRegisterPlugin(pluginName);
    }
}
