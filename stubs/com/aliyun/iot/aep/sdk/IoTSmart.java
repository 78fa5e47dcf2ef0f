// Stand-in for the Alibaba IoT platform SDK (IoTSmart entry): keeps the settings the app makes
// (debug, language, product scope, auth code, region type, push config) and the chosen country.
// The country list comes from the device cloud stand-in: "region/country/list" (API 1.0.0)
// through the API client, whose handler answers with a JSON array of countries.
package com.aliyun.iot.aep.sdk;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

public class IoTSmart {

    public static final String PATH_COUNTRY_LIST = "region/country/list";

    private static Application application;
    private static InitConfig initConfig;
    private static boolean debug;
    private static String language = "zh-CN";
    private static String productScope;
    private static String authCode;
    private static final List<Country> countries = new ArrayList<>();

    public static class Country implements java.io.Serializable {
        public String areaName;
        public String code;
        public String domainAbbreviation;
        public String isoCode;
        public String pinyin;
        /** The region's number, as the binding code and the device's provisioning carry it. */
        public String shortRegionId;
    }

    public static class PushConfig {
        public String fcmApplicationId;
        public String fcmSendId;
        public String xiaomiAppId;
        public String xiaomiAppkey;
        public String oppoAppKey;
        public String oppoAppSecret;
    }

    public static class InitConfig {
        private int regionType;
        private boolean debug;
        private PushConfig pushConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }

        public int getRegionType() {
            return regionType;
        }

        public boolean isDebug() {
            return debug;
        }

        public PushConfig getPushConfig() {
            return pushConfig;
        }
    }

    public interface ICountryListGetCallBack {
        void onSucess(List<Country> countryList);

        void onFail(String taskCode, int errCode, String msg);
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean needRestartApp);
    }

    public static void init(Application app, InitConfig config) {
        application = app;
        initConfig = config;
        debug = config != null && config.isDebug();
    }

    public static Application getApplication() {
        return application;
    }

    public static InitConfig getInitConfig() {
        return initConfig;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setProductScope(String scope) {
        productScope = scope;
    }

    public static String getProductScope() {
        return productScope;
    }

    public static void setAuthCode(String code) {
        authCode = code;
    }

    public static String getAuthCode() {
        return authCode;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String getLanguage() {
        return language;
    }

    public static Country getCountry() {
        return GlobalConfig.getInstance().getCountry();
    }

    /** The short region id (a number) of the chosen country, as the country list gave it, or null. */
    public static String getShortRegionId() {
        Country country = getCountry();
        return country == null ? null : country.shortRegionId;
    }

    public static void setCountry(Country country, ICountrySetCallBack callBack) {
        GlobalConfig.getInstance().setCountry(country);
        if (callBack != null) {
            callBack.onCountrySet(false);
        }
    }

    /** Chooses the country of that abbreviation from the last list fetched, or one with just it. */
    public static void setCountry(String domainAbbreviation, ICountrySetCallBack callBack) {
        Country found = null;
        synchronized (countries) {
            for (Country c : countries) {
                if (domainAbbreviation != null && domainAbbreviation.equalsIgnoreCase(c.domainAbbreviation)) {
                    found = c;
                }
            }
        }
        if (found == null) {
            found = new Country();
            found.domainAbbreviation = domainAbbreviation;
        }
        setCountry(found, callBack);
    }

    public static void getCountryList(final ICountryListGetCallBack callBack) {
        IoTRequest request = new IoTRequestBuilder().setPath(PATH_COUNTRY_LIST).setApiVersion("1.0.0")
                .addParam("language", language).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                callBack.onFail(r.getId(), -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                if (response.getCode() != 200 || response.getData() == null) {
                    callBack.onFail(r.getId(), response.getCode(), response.getMessage());
                    return;
                }
                List<Country> list;
                try {
                    list = JSON.parseArray(String.valueOf(response.getData()), Country.class);
                } catch (RuntimeException e) {
                    callBack.onFail(r.getId(), -2, String.valueOf(e.getMessage()));
                    return;
                }
                synchronized (countries) {
                    countries.clear();
                    countries.addAll(list);
                }
                callBack.onSucess(list);
            }
        });
    }
}
