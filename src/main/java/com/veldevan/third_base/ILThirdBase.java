/*
 * Initialises the Aliyun IoT SDK and passes country, language, region and log calls on to
 * ILCountryManager and ILThirdBaseImpl. setupIot runs in order: it builds the init config, enables
 * debug logging, attaches push settings, pins the environment to release, logs the config with
 * push settings excluded, and sets the product scope and auth code. It then initialises the SDK,
 * applies the country and language, sets the CoAP log level, and routes SDK cloud logging to Ilog.
 * The debug flag stored by setupAliLog is read later in the same run for the product scope and
 * CoAP log level.
 */
package com.veldevan.third_base;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.log.IALogCloud;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.language.utils.ILLanguageUtils;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.impl.ILThirdBaseImpl;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;

public class ILThirdBase {

    private static final String TAG = "ILThirdBase";

    private final ILThirdBaseImpl aliBaseImpl;

    /**
     * Written by setupAliLog; setupIot calls that before reading the flag, so the product scope
     * and CoAP level follow initConfig.isDebug().
     */
    private boolean debugEnabled;

    public static ILThirdBase getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ILThirdBaseImpl getAliBaseImpl() {
        return aliBaseImpl;
    }

    public void getCountryList(final ICountryManager.ICountryListCallBack callback) {
        ILCountryManager.getInstance().getAppCountryList(callback);
    }

    public String getLanguage() {
        return aliBaseImpl.getLanguage();
    }

    public void getShortRegionId() {
        aliBaseImpl.getShortRegionId();
    }

    public void setCountry(ILIotCountry iotCountry) {
        ILCountryManager.getInstance().setCountry(iotCountry);
    }

    public void setLanguage(String language) {
        aliBaseImpl.setLanguage(language);
    }

    public void setupAliLog(Boolean isDebug) {
        this.debugEnabled = isDebug;
        aliBaseImpl.setupAliLog(isDebug);
    }

    private static class SingletonHolder {
        private static final ILThirdBase INSTANCE = new ILThirdBase();
    }

    private ILThirdBase() {
        aliBaseImpl = new ILThirdBaseImpl();
    }

    public void setupIot(final AApplication application, final ILInitConfig initConfig) {
        IoTSmart.InitConfig config = new IoTSmart.InitConfig();
        config.setRegionType(initConfig.getRegionType()).setDebug(initConfig.isDebug());
        setupAliLog(initConfig.isDebug());
        //推送配置
        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        ILInitConfig.PushConfig pc = initConfig.getPushConfig();
        // The push config is attached only when initConfig supplies one; otherwise the SDK is
        // initialised without push settings.
        if (pc != null) {
            pushConfig.fcmApplicationId = pc.fcmApplicationId;
            pushConfig.fcmSendId = pc.fcmSendId;
            pushConfig.xiaomiAppId = pc.xiaomiAppId;
            pushConfig.xiaomiAppkey = pc.xiaomiAppKey;
            pushConfig.oppoAppKey = pc.oppoAppKey;
            pushConfig.oppoAppSecret = pc.oppoAppSecret;
            config.setPushConfig(pushConfig);
        }
        // Both environments are fixed to release whatever the debug flag says.
        GlobalConfig.getInstance().setApiEnv("release");
        GlobalConfig.getInstance().setBoneEnv("release");
        // push keys and secrets stay out of the log
        SimplePropertyPreFilter logFilter = new SimplePropertyPreFilter();
        logFilter.getExcludes().add("pushConfig");
        ALog.d(TAG, "initConfig:" + JSON.toJSONString(config, logFilter));
        Log.d(TAG, "initConfig:" + JSON.toJSONString(config, logFilter));
        String authorCode = "china_" + "production";
        // In debug the scope covers all products; otherwise only published ones.
        IoTSmart.setProductScope(debugEnabled ? "product_scope_all" : "product_scope_published");
        IoTSmart.setAuthCode(authorCode);
        IoTSmart.init(application, config);
        // Country and language are applied only after init has run.
        String curCountry = initConfig.getCountry();
        String country;
        if (TextUtils.isEmpty(curCountry)) {
            // With no configured country, it uses "CN" when the SDK reports none, otherwise the
            // abbreviation held by GlobalConfig.
            country = IoTSmart.getCountry() == null ? "CN" : GlobalConfig.getInstance().getCountry().domainAbbreviation;
        } else {
            country = initConfig.getCountry();
        }
        // Goes to the String overload, so no country update listeners are notified here.
        setCountry(country);

        String curLang = initConfig.getNetConfig().getLanguage();
        // An empty language becomes "zh-CN"; any other value is mapped through ILLanguageUtils
        // first.
        String lang = TextUtils.isEmpty(curLang) ? "zh-CN" : ILLanguageUtils.imiLanguageToThirdLanguage(curLang);
        setLanguage(lang);
        // Level 1 in debug builds, 5 otherwise.
        new AlcsCoAP().setLogLevel(debugEnabled ? 1 : 5);
        ALog.setALogCloud(new ALogCloud());
    }

    /**
     * Forwards SDK cloud log calls to Ilog under this class's TAG, with the SDK tag embedded in
     * the message. i and w calls go to Ilog.d, and most e calls go to Ilog.e, except the overload
     * taking a String third argument, which uses Ilog.d. Extra boolean, String and Exception
     * arguments are dropped.
     */
    private static class ALogCloud implements IALogCloud {

        @Override
        public void configCloudLog(String s, String s1, String s2, String s3) {
            // Only the first, second and fourth arguments are written, concatenated without
            // separators.
            Ilog.d(TAG, "configCloudLog: " + s + s1 + s3);
        }

        @Override
        public void d(String tag, String msg) {
            Ilog.d(TAG, "ALogCloud d: " + tag + " s " + msg);
        }

        @Override
        public void e(String tag, String msg) {
            Ilog.e(TAG, "ALogCloud e: " + tag + " s " + msg);
        }

        @Override
        public void i(String tag, String msg) {
            Ilog.d(TAG, "ALogCloud i: " + tag + " s " + msg);
        }

        @Override
        public void w(String tag, String msg) {
            Ilog.d(TAG, "ALogCloud w: " + tag + " s " + msg);
        }

        @Override
        public void d(String tag, String msg, boolean b) {
            Ilog.d(TAG, "d: " + tag + " s " + msg);
        }

        @Override
        public void e(String tag, String msg, String s2) {
            Ilog.d(TAG, "ALogCloud e: " + tag + " s " + msg);
        }

        @Override
        public void e(String tag, String msg, Exception e) {
            Ilog.e(TAG, "ALogCloud d: " + tag + " s " + msg);
        }

        @Override
        public void e(String tag, String msg, String s2, boolean b) {
            Ilog.e(TAG, "e: " + tag + " s " + msg);
        }

        @Override
        public void i(String tag, String msg, boolean b) {
            Ilog.d(TAG, "i: " + tag + " s " + msg);
        }

        @Override
        public void w(String tag, String msg, boolean b) {
            Ilog.d(TAG, "w: " + tag + " s " + msg);
        }

        @Override
        public void e(String tag, String msg, Exception e, boolean b) {
            Ilog.e(TAG, " e: " + tag + " s " + msg);
        }

        @Override
        public void e(String tag, String msg, boolean b) {
            Ilog.e(TAG, "e: " + tag + " s " + msg);
        }

        @Override
        public void setLevel(byte b) {
            Ilog.d(TAG, "setLevel byte: " + b);
        }
    }

    public void setCountry(String domainAbbreviation) {
        ILCountryManager.getInstance().setCountry(domainAbbreviation);
    }
}
