/*
 * Static entry point that prepares the React Native host when the app starts. init logs the SDK
 * level, calls SoLoader.init, then builds one local video cache proxy config and hands that same
 * object to both the download manager and the session manager singletons. A static module router
 * is stored by setRnModuleRouter and returned by getRnModuleRouter, which passes it through
 * ILCheckUtils.checkNotNull with an initialization message, so the setter is expected to run
 * first. The debug flag, plugin lifecycle callbacks and device page launches are forwarded to the
 * RnConfig and RnRuntimeManager singletons.
 */
package com.veldevan.rn;

import app.rn.runtime.RnConfig;
import app.rn.runtime.RnRuntimeManager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.VideoDownloadManager;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.veldevan.rn.core.callback.IPluginLifecycleCallbacks;
import com.veldevan.rn.core.protocol.IRnModuleRouter;
import com.facebook.soloader.SoLoader;

import java.io.File;

public class ILRnKit {

    public static final String TAG = "ILRnKit";
    public static IRnModuleRouter rnModuleRouter;

    /**
     * rn 初始化 app init进行
     */
    public static void init(Context application) {
        // Called here only for its log line; the returned string is discarded.
        getSDKLevel();
        // SoLoader has to be initialized before React Native loads its native libraries; the false
        // argument is SoLoader's native-exopackage flag.
        SoLoader.init(application, false);
        initVideoCache(application);
    }

    public static void initVideoCache(Context application) {
        File videoCacheDir = StorageUtils.getVideoCacheDir(application);
        // The cache directory is created on first run; the result of mkdirs is not checked before
        // the directory is handed to the builder.
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs();
        }
        // The cache root, size, timeouts, concurrency and certificate settings are fixed here, so
        // changing cache behavior means editing these builder calls.
        LocalProxyConfig localProxyConfig = new VideoDownloadManager.Build(application)
                .setCacheRoot(videoCacheDir)
                .setUrlRedirect(false)
                .setCacheSize(322122547L)
                .setTimeOut(30000, 30000, 60000)
                .setConcurrentCount(1)
                .setIgnoreAllCertErrors(false)
                .buildConfig();
        // Both managers receive the same config instance, so they share one cache root and one set
        // of limits.
        VideoDownloadManager.getInstance().initConfig(localProxyConfig);
        VideoDownloadSessionManager.getInstance().initConfig(localProxyConfig);
    }

    /**
     * 获取rn 协议
     */
    public static IRnModuleRouter getRnModuleRouter() {
        // rnModuleRouter is a public static field that can be assigned directly as well as through
        // setRnModuleRouter; this getter is the only accessor that runs the null check.
        ILCheckUtils.checkNotNull(rnModuleRouter, "PageModuleRouter must be initialized .");
        return rnModuleRouter;
    }

    public static void setRnModuleRouter(IRnModuleRouter rnModuleRouter) {
        ILRnKit.rnModuleRouter = rnModuleRouter;
    }

    /**
     * 是否调试rn 环境
     */
    public static boolean isRNDebug() {
        return RnConfig.getInstance().isDebugMode();

    }

    /**
     * 设置是否调试rn环境
     */
    public static void setRNDebug(boolean debug) {
        RnConfig.getInstance().setDebugMode(debug);
    }

    /**
     * 获取设备插件的生命周期回调
     */
    public static IPluginLifecycleCallbacks getIPluginLifecycleCallbacks() {
        return RnRuntimeManager.getInstance().getCallbacks();
    }

    /**
     * 设置设备 插件的生命周期 ，供外部调用设备插件相关数据
     */
    public static void setIPluginLifecycleCallbacks(IPluginLifecycleCallbacks IPluginLifecycleCallbacks) {
        RnRuntimeManager.getInstance().setCallbacks(IPluginLifecycleCallbacks);
    }

    /**
     * android 的 sdk level
     */
    public static String getSDKLevel() {
        // Returns the fixed string "10011" rather than reading Build.VERSION, and logs it along
        // with a fixed version name.
        String sdkLevel = String.valueOf(10011);
        Log.d(TAG, "getSDKLevel-> : " + sdkLevel + " version_name 1.2.4");
        return sdkLevel;
    }

    /**
     * 开启设备 RN 页面
     */
    public static void startReactDevicePage(Context context, DeviceInfo deviceInfo, Bundle bundle) {
        // Device page launches go only through RnRuntimeManager; this class adds no checks of its
        // own on deviceInfo or bundle.
        RnRuntimeManager.getInstance().startReactDevicePage(context, deviceInfo, bundle);
    }
}
