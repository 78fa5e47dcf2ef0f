// Stand-in for the Alibaba IoT platform SDK (framework config): environment and chosen country.
package com.aliyun.iot.aep.sdk.framework.config;

import com.aliyun.iot.aep.sdk.IoTSmart;

public class GlobalConfig {

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private String apiEnv = "release";
    private String boneEnv = "release";
    private volatile IoTSmart.Country country;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public void setApiEnv(String env) {
        this.apiEnv = env;
    }

    public String getApiEnv() {
        return apiEnv;
    }

    public void setBoneEnv(String env) {
        this.boneEnv = env;
    }

    public String getBoneEnv() {
        return boneEnv;
    }

    public IoTSmart.Country getCountry() {
        return country;
    }

    public void setCountry(IoTSmart.Country country) {
        this.country = country;
    }
}
