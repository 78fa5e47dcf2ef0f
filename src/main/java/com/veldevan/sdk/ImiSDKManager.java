/*
 * Holds app-wide SDK state in a lazily created singleton: config, debug flag, channel-derived
 * region, country manager, plugin config and an ordered component map. Setters return the manager
 * so startup calls can chain. Many getters delegate to the country manager or plugin config, so
 * those must be set before use. onInit and onDestroy forward to the registered components in the
 * order they were added.
 */
package com.veldevan.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.appcloud.IAPPCloudDeviceData;
import com.veldevan.comm.sdk.ImiConfig;
import com.veldevan.comm.sdk.PluginConfig;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 管理处理初始化操作
 */
public class ImiSDKManager implements IBaseSdk {


    /**
     * A component stored under this key is initialized only in the main process.
     */
    public static final String INITTYPE_MAIN_PROCESS = "MAIN_PROCESS";
    /**
     * 全球地区
     */
    public static final int REGION_ALL = 0;
    /**
     * 国区
     */
    public static final int REGION_CHINA_ONLY = 1;
    private final String TAG = "ImiSDKManager";

    private static volatile ImiSDKManager sInstance;
    /**
     * 本地调试模式
     */
    private int mLocalDebug = -1;
    /**
     * imi配置
     */
    private ImiConfig mImiConfig;
    private String mAppCHANNEL;

    private ICountryManager appCountry;

    private int mRegionType = REGION_ALL;


    /**
     * The map is insertion-ordered. Putting an existing key replaces the component but keeps its
     * original position.
     */
    private final Map<String, IBaseSdk> mSDKMap;
    private PluginConfig mPluginConfig;


    private ImiSDKManager() {
        mSDKMap = new LinkedHashMap<>();
    }

    /**
     * Double-checked locking. The volatile field publishes the built instance to threads that skip
     * the lock.
     */
    public static ImiSDKManager getInstance() {
        if (sInstance == null) {
            synchronized (ImiSDKManager.class) {
                if (sInstance == null) {
                    sInstance = new ImiSDKManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加组件，以组件类名为键
     *
     * @param sdk sdk
     * @return ImiSDKManager
     */
    public ImiSDKManager addSDK(IBaseSdk sdk) {
        // Keys by simple class name, so a second instance of the same class replaces the first.
        mSDKMap.put(sdk.getClass().getSimpleName(), sdk);
        return this;
    }


    public void getAPPCountryList(ICountryManager.ICountryListCallBack callBack) {
        getAppCountryMgr().getAppCountryList(callBack);
    }


    public String getAppCHANNEL() {
        return mAppCHANNEL;
    }

    /**
     * getDeviceInfo and getHostApi share this method's need for a plugin config, from
     * setPluginConfig or setDeviceAppHostApi.
     */
    public IAPPCloudDeviceData getAppCloudConfigApi() {
        return mPluginConfig.getAppCloudConfigApi();
    }

    @Nullable
    public ILIotCountry getAppCountry() {
        return getAppCountryMgr().getCountry();
    }

    public ICountryManager getAppCountryMgr() {
        return appCountry;
    }

    public String getAppId() {
        return getImiConfig().getAppID();
    }

    @Nullable
    public ILIotCountry getCodeCountry(Context context) {
        return getAppCountryMgr().getCodeCountry(context);
    }

    public DeviceInfo getDeviceInfo() {
        return mPluginConfig.getDeviceInfo();
    }

    public IDeviceAppHostApi getHostApi() {
        return mPluginConfig.getHostApi();
    }

    public void getIMICountryList(ICountryManager.ICountryListCallBack callBack) {
        getAppCountryMgr().getIMICountryList(callBack);
    }

    public ImiConfig getImiConfig() {
        return mImiConfig;
    }


    /**
     * 获取当前进程名
     */
    public String getMyProcessName(Context context) {
        // Returns null when no running process has this pid, which makes isMainProcess false.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public PluginConfig getPluginConfig() {
        return mPluginConfig;
    }


    public int getRegionType() {
        return mRegionType;
    }

    public boolean isAllRegion() {
        return mRegionType == REGION_ALL;
    }

    public boolean isDebug() {
        return mLocalDebug == 1;
    }

    /**
     * 判断是否主进程
     */
    public boolean isMainProcess(Context context) {
        String packName = context.getPackageName();
        String processName = getMyProcessName(context);
        return TextUtils.equals(processName, packName);
    }

    @Override
    public void onDestroy() {
        // Null entries stored through addSDK(type, sdk) are skipped.
        for (String type : mSDKMap.keySet()) {
            IBaseSdk sdk = mSDKMap.get(type);
            if (sdk == null) continue;
            sdk.onDestroy();
        }
    }

    @Override
    public void onInit(Context context) {
        if (context instanceof Application) {
            for (String type : mSDKMap.keySet()) {
                IBaseSdk sdk = mSDKMap.get(type);
                if (sdk == null) continue;
                // Every other key runs in whichever process calls this.
                if (TextUtils.equals(type, INITTYPE_MAIN_PROCESS)) {
                    if (isMainProcess(context)) {
                        sdk.onInit(context);
                    }
                } else {
                    sdk.onInit(context);
                }
            }
        } else {
            throw new IllegalArgumentException("context must be Application instance");
        }
    }

    /**
     * An empty channel gives REGION_CHINA_ONLY, one containing lowercase "google" gives
     * REGION_ALL, and anything else gives REGION_CHINA_ONLY. For example, "googleplay" gives
     * REGION_ALL but "Google" does not. This overwrites an earlier setRegionType.
     */
    public ImiSDKManager setAppCHANNEL(String mAppCHANNEL) {
        Ilog.d("ImiSDKManager", " mAppCHANNEL -> " + mAppCHANNEL);
        this.mAppCHANNEL = mAppCHANNEL;
        if (TextUtils.isEmpty(mAppCHANNEL)) {
            mRegionType = REGION_CHINA_ONLY;
        } else {
            if (this.mAppCHANNEL.contains("google")) {
                mRegionType = REGION_ALL;
            } else {
                mRegionType = REGION_CHINA_ONLY;
            }
        }
        return this;
    }

    /**
     * The country methods and IMIHomeSDK.getBaseUrl dereference this manager directly.
     */
    public ImiSDKManager setAppCountry(ICountryManager appCountry) {
        this.appCountry = appCountry;
        return this;
    }

    public void setCodeCountry(Context context, ILIotCountry country) {
        getAppCountryMgr().setCodeCountry(context, country);
    }

    /**
     * 配置
     *
     * @param config config
     */
    public ImiSDKManager setConfig(ImiConfig config) {
        mImiConfig = config;
        return this;
    }

    /**
     * 是否本地调试模式
     *
     * @param localDebug localDebug
     * @return ImiSDKManager
     */
    public ImiSDKManager setDebug(boolean localDebug) {
        Log.i(TAG, "setRNDebug: " + BaseApplication.getAppContext());
        mLocalDebug = localDebug ? 1 : 0;
        return this;
    }

    /**
     * Creates the plugin config on first use. A later setPluginConfig replaces the whole object,
     * including this host API.
     */
    public ImiSDKManager setDeviceAppHostApi(IDeviceAppHostApi api) {
        if (mPluginConfig == null) {
            mPluginConfig = new PluginConfig();
        }
        mPluginConfig.setHostApi(api);
        return this;
    }

    public ImiSDKManager setPluginConfig(PluginConfig pluginConfig) {
        mPluginConfig = pluginConfig;
        return this;
    }

    public void setRegionType(int regionType) {
        this.mRegionType = regionType;
    }

    /**
     * 以指定类型为键添加组件
     *
     * @param type type
     * @param sdk  sdk
     * @return ImiSDKManager
     */
    public ImiSDKManager addSDK(String type, IBaseSdk sdk) {
        // The caller picks the key, for example INITTYPE_MAIN_PROCESS.
        mSDKMap.put(type, sdk);
        return this;
    }


    /**
     * These overloads change the selected country, while setAppCountry(ICountryManager) replaces
     * the manager itself.
     */
    public void setAppCountry(ILIotCountry country) {
        getAppCountryMgr().setCountry(country);
    }

    public void setAppCountry(String countryCode) {
        getAppCountryMgr().setCountry(countryCode);
    }


}
