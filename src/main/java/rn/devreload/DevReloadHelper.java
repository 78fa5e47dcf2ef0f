/*
 * Shows or hides a floating Reload button, but only in debug mode and outside one app channel that
 * the code excludes by name. getInstance lazily creates one shared helper using double-checked
 * locking. When the button is tapped, showDevReload makes sure remote JS debugging is on, then
 * reloads the JavaScript bundle through the host's DevSupportManager. hideDevReload removes the
 * button.
 */
package rn.devreload;

import android.app.Activity;

import app.rn.runtime.RnConfig;

import com.veldevan.common.application.BaseApp;
import com.veldevan.rn.core.utils.PermissionUtil;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.devsupport.interfaces.DevSupportManager;

public class DevReloadHelper {
    public static final Object LOCK = new Object();
    /**
     * volatile makes the fully built instance visible to other threads once it is published under
     * LOCK.
     */
    public static volatile DevReloadHelper instance;

    public static DevReloadHelper getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DevReloadHelper();
                }
            }
        }
        return instance;
    }


    /*做一个内置的悬浮button用于reload*/
    public void showDevReload(Activity activity, ReactNativeHost reactNativeHost) {
        boolean isGoogle = "google".equals(RnConfig.getInstance().getAppChannel());
        if (RnConfig.getInstance().isDebugMode() && !isGoogle) {
            // If the host is null, the method returns quietly before any button is created.
            if (reactNativeHost == null) return;
            FloatReloadButton.showReloadButton(activity, view -> {
                DevSupportManager devSupportManager = reactNativeHost.getReactInstanceManager().getDevSupportManager();
                // Remote JS debugging is switched on before each reload, so every tap leaves it
                // enabled.
                if (!devSupportManager.getDevSettings().isRemoteJSDebugEnabled()) {
                    devSupportManager.getDevSettings().setRemoteJSDebugEnabled(true);
                }
                devSupportManager.handleReloadJS();
            });
        }
    }

    public void hideDevReload() {
        // 隐藏内置悬浮按钮
        boolean isGoogle = "google".equals(RnConfig.getInstance().getAppChannel());
        // Hiding also requires the permission check to pass; if it fails, the button and its flag
        // stay as they are.
        if (RnConfig.getInstance().isDebugMode() && !isGoogle && PermissionUtil.hasPermission(BaseApp.getContext())) {
            FloatReloadButton.hideReloadButton();
        }
    }


}
