// Stand-in for the Alibaba IoT platform SDK (API client): builds a gateway request.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IoTRequestBuilder {

    private String path;
    private String apiVersion;
    private String authType;
    private Scheme scheme = Scheme.HTTPS;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public IoTRequestBuilder setScheme(Scheme scheme) {
        this.scheme = scheme;
        return this;
    }

    public IoTRequestBuilder setParams(Map<String, ?> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public IoTRequestBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public IoTRequest build() {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("path is required");
        }
        if (apiVersion == null || apiVersion.isEmpty()) {
            throw new IllegalArgumentException("apiVersion is required");
        }
        final String id = UUID.randomUUID().toString();
        final String p = path, v = apiVersion, a = authType;
        final Scheme s = scheme;
        final Map<String, Object> ps = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        return new IoTRequest() {
            public String getId() { return id; }
            public String getPath() { return p; }
            public String getApiVersion() { return v; }
            public String getAuthType() { return a; }
            public Scheme getScheme() { return s; }
            public Map<String, Object> getParams() { return ps; }
            @Override public String toString() { return "IoTRequest{" + s + " " + p + " v" + v + " " + ps + "}"; }
        };
    }
}
