/*
 * Process-wide settings for the React Native runtime, reached through a holder-class singleton: a
 * debug flag persisted in shared preferences under RN_DEBUG_KEY and cached in debugMode, and an
 * in-memory app channel. The setters return this, so calls can be chained.
 */
package app.rn.runtime;

import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.SPUtil;
import com.fentaria.loglib.Ilog;

public class RnConfig {

    public static final String RN_DEBUG_KEY = "rn_debug";
    /**
     * -1 means not yet loaded; 1 is debug and 0 is not.
     */
    public int debugMode = -1;
    public static final String LOG_TAG = "a";
    public String appChannel;

    // 静态内部类持有单例
    public static class RnConfigHolder {
        public static final RnConfig instance = new RnConfig();
        public static RnConfig getInstance() {
            return instance;
        }
    }

    public static RnConfig getInstance() {
        return RnConfigHolder.getInstance();
    }

    /**
     * 设置是否debug
     */
    public RnConfig setDebugMode(boolean isDebug) {
        Log.i(LOG_TAG, "setRNDebug: " + BaseApp.getApplication());
        if (debugMode < 0) {
            debugMode = SPUtil.getInt(BaseApp.getContext(), RN_DEBUG_KEY, -1);
        }
        debugMode = isDebug ? 1 : 0;
        SPUtil.putInt(BaseApp.getContext(), RN_DEBUG_KEY, debugMode);
        return this;
    }

    public boolean isDebugMode() {
        if (debugMode < 0) {
            // Loads lazily on first use; if nothing was stored, the default -1 stays, so each call
            // rereads preferences and the answer is false.
            debugMode = SPUtil.getInt(BaseApp.getContext(), RN_DEBUG_KEY, -1);
        }
        return debugMode == 1;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public RnConfig setAppChannel(String appChannel) {
        Ilog.d(LOG_TAG, " mAppChannel -> " + appChannel);
        this.appChannel = appChannel;
        return this;
    }
 
}
