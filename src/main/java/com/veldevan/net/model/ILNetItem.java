/*
 * The fields are fixed when create() runs, and the getters convert between the map form and the
 * JSON-string form of params on every call instead of storing both. Only a map passed to
 * params(Map) is copied; the JSON string, the body object and the HttpParams are held by
 * reference.
 */
package com.veldevan.net.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the cloud: where it goes (apiUrl, and apiVersion for MODEL_2), how (method,
 * model) and what it carries (params as a map or a JSON string, an object body, upload files,
 * extra headers). Params given as a map are also sent as a JSON body, and a JSON object string is
 * also usable as query/gateway params, so each method reads the form it needs.
 */
public class ILNetItem {

    private final String apiUrl;
    private final String apiVersion;
    private final ILHTTPMethod method;
    private final ILNetModel model;
    private final Map<String, Object> params;
    private final String json;
    private final Object object;
    private final HttpParams httpParams;
    private final Map<String, String> headers;

    /**
     * Copies the builder field by field, so later builder calls do not reach an item that already
     * exists, though the map and objects it was given stay shared.
     */
    private ILNetItem(Builder builder) {
        this.apiUrl = builder.apiUrl;
        this.apiVersion = builder.apiVersion;
        this.method = builder.method;
        this.model = builder.model;
        this.params = builder.params;
        this.json = builder.json;
        this.object = builder.object;
        this.httpParams = builder.httpParams;
        this.headers = builder.headers;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public ILHTTPMethod getMethod() {
        return method;
    }

    public ILNetModel getModel() {
        return model;
    }

    /**
     * The params as a map: the map given, or the fields of the JSON object string given; empty
     * when neither.
     */
    public Map<String, Object> getParams() {
        // When both are set, a given map wins over a JSON string; the same instance is returned,
        // so a caller's edits change the item.
        if (params != null) {
            return params;
        }
        // A fresh map on each call when no map was given, so edits to it are lost.
        Map<String, Object> map = new LinkedHashMap<>();
        // Only a JSON object yields fields, and leading blanks are allowed: "  {\"a\":1}" gives
        // {a=1}, while an array or plain text leaves the map empty. Text that starts with { but is
        // not valid JSON makes the parse throw.
        if (json != null && json.trim().startsWith("{")) {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject != null) {
                map.putAll(jsonObject);
            }
        }
        return map;
    }

    /**
     * The params as a JSON body: the string given, or the map given written as JSON.
     */
    public String getJson() {
        // Here the string wins, whereas getParams prefers the map, so with both set the map form
        // and the body form can differ.
        if (json != null) {
            return json;
        }
        // Written anew on each call, e.g. a map {a=1} gives {"a":1}; null when no map was given
        // either.
        return params == null ? null : JSON.toJSONString(params);
    }

    public Object getObject() {
        return object;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        // Only the routing fields appear here; params and bodies are left out of the text.
        return "ILNetItem{" + "apiUrl='" + apiUrl + '\'' + ", apiVersion='" + apiVersion + '\''
                + ", method=" + method + ", model=" + model + '}';
    }

    public static class Builder {
        private String apiUrl;
        private String apiVersion;
        private ILHTTPMethod method;
        /**
         * MODEL_1 is the channel whenever model() is never called.
         */
        private ILNetModel model = ILNetModel.MODEL_1;
        private Map<String, Object> params;
        private String json;
        private Object object;
        private HttpParams httpParams;
        private Map<String, String> headers;

        public Builder apiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return this;
        }

        public Builder apiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder method(ILHTTPMethod method) {
            this.method = method;
            return this;
        }

        public Builder model(ILNetModel model) {
            this.model = model;
            return this;
        }

        /**
         * Copies the map, so later changes to the caller's map do not reach the item; null clears
         * a map set earlier.
         */
        public Builder params(Map<String, ?> params) {
            this.params = params == null ? null : new LinkedHashMap<>(params);
            return this;
        }

        /**
         * Stored as given, with no parsing here; the text is parsed only when getParams reads it.
         */
        public Builder params(String json) {
            this.json = json;
            return this;
        }

        /**
         * A bean sent as the JSON body.
         */
        public Builder params(Object object) {
            // Java picks the overload by static type, so a String or Map argument goes to the more
            // specific overloads and only other types land here.
            this.object = object;
            return this;
        }

        public Builder httpParams(HttpParams httpParams) {
            this.httpParams = httpParams;
            return this;
        }

        /**
         * Can be called again; each item made shares the builder's current params copy.
         */
        public ILNetItem create() {
            return new ILNetItem(this);
        }
    }
}
