/*
 * Fluent holder for network settings (base URL, key, environment, language, extra headers and
 * OkHttp interceptors); each setter returns this so that calls chain. It reaches modules through
 * ILInitConfig.netConfig and getNetConfig.
 */
package com.veldevan.common.core;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class ILNetConfig {
    private String baseUrl;
    private String verifyKey;
    private String serverEnv;
    private String language;

    /**
     * The setter stores the caller's map by reference without copying it, so later changes to that
     * map show here.
     */
    private ArrayMap<String, String> headers;

    /**
     * Created on the first addHeaderInterceptor call, so getInterceptors returns null until one
     * has been added.
     */
    private List<Interceptor> interceptors;

    public ILNetConfig addHeaderInterceptor(Interceptor interceptor) {
        if (null == interceptors) {
            interceptors = new ArrayList<>();
        }
        // Interceptors keep their insertion order, and duplicates are not filtered.
        interceptors.add(interceptor);
        return this;
    }

    public ILNetConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }


    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public String getLanguage() {
        return language;
    }

    public String getServerEnv() {
        return serverEnv;
    }

    public String getVerifyKey() {
        return verifyKey;
    }

    public ILNetConfig headers(ArrayMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public ILNetConfig language(String language) {
        this.language = language;
        return this;
    }

    public ILNetConfig serverEnv(String serverEnv) {
        this.serverEnv = serverEnv;
        return this;
    }

    /**
     * The string leaves out language and interceptors.
     */
    @Override
    public String toString() {
        return "ILNetConfig{" +
                "baseUrl='" + baseUrl + '\'' +
                ", verifyKey='" + verifyKey + '\'' +
                ", serverEnv='" + serverEnv + '\'' +
                ", headers=" + headers +
                '}';
    }

    public ILNetConfig verifyKey(String verifyKey) {
        this.verifyKey = verifyKey;
        return this;
    }
}
